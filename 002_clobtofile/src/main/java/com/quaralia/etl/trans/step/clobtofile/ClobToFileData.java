/*
 * Holds the mutable runtime state of a Pentaho Kettle step between row calls: output and insert
 * row metadata, field index positions, and an embedded Jetty server reference.
 */
package com.quaralia.etl.trans.step.clobtofile;

import org.eclipse.jetty.server.Server;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class ClobToFileData extends BaseStepData implements StepDataInterface {
  public RowMetaInterface outputRowMeta;
  public RowMetaInterface insertRowMeta;
  
  public int[] fieldnrs;
  public int fieldnr;

  public Server server;
  
}
