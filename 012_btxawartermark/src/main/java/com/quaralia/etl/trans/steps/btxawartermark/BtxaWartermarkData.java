package com.quaralia.etl.trans.steps.btxawartermark;

import com.tongtech.dip.cascade.datafile.bean.ColumnData;
import com.tongtech.dip.cascade.datafile.bean.RowData;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class BtxaWartermarkData extends BaseStepData implements StepDataInterface
{
	public RowMetaInterface outputRowMeta;

	public int[] fieldnrs;
	
	public int[] masknrs;
	
	/**
	 * Equals the size of both buffers.
	 */
	public long totalCount;
	
	/**
	 * Holds the masked columns of each buffered row. Entry i here and entry i in outputDatas come
	 * from the same input row.
	 */
	List<RowData<ColumnData>> rowDatas=new ArrayList<RowData<ColumnData>>();
	
	List<Object[]> outputDatas=new ArrayList<Object[]>();
}
