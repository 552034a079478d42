/*
 * Holds the FileToClob step's runtime state in public mutable fields: output and insert row
 * metadata, field indexes, and an embedded Jetty server.
 */
package com.quaralia.etl.trans.step.filetoclob;

import org.eclipse.jetty.server.Server;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

/**
 * FileToClob 步骤的数据类
 */
public class FileToClobData extends BaseStepData implements StepDataInterface {
    public RowMetaInterface outputRowMeta;
   
    public RowMetaInterface insertRowMeta;
    
    /** the nr of input stream */
    public int fieldnr;
    
    /**
     * Index array, the plural counterpart of fieldnr; stays null until assigned.
     */
    public int[] fieldnrs;
    
	// 启动Server的成员属性
	public Server server;
}
