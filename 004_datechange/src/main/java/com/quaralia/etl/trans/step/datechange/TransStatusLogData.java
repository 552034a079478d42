package com.quaralia.etl.trans.step.datechange;

import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

/**
 * Runtime state for one step copy. DateChange fills dateChangeMeta on the first row and sends
 * every row with it.
 */
public class TransStatusLogData extends BaseStepData implements StepDataInterface {

	public int[] fieldnrs;

	public int fieldnr;

	/** the <code>RowMeta</code> interface of a row to return */
	public RowMetaInterface dateChangeMeta;
}
