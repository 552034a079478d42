/*
 * Masks chosen fields of incoming rows in batches as a Pentaho Kettle transformation step, through
 * an external Mask API. processRow turns each selected value into text and buffers it in
 * BtxaWartermarkData.rowDatas, with the untouched input row at the same index in outputDatas. When
 * the buffer reaches the configured batch size, the whole batch goes to Mask.mask, which writes
 * masked values back into the same RowData objects. Each row is then rebuilt from its original,
 * with masked text turned back into the field's type by changeType, and emitted downstream. Each
 * batch adds a line to a count file opened in the constructor and closed in dispose, and rows
 * still buffered when input ends are flushed the same way.
 */
package com.quaralia.etl.trans.steps.btxawartermark;

import com.btxa.origin.client.Mask;
import com.tongtech.dip.cascade.datafile.bean.ColumnData;
import com.tongtech.dip.cascade.datafile.bean.RowData;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.RootLogger;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleStepException;
import org.pentaho.di.i18n.BaseMessages;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.pentaho.libformula.editor.util.EpointDateUtil;

/**
 * Masking step: collects the selected fields of each row, masks them in batches
 * through the Mask API and writes the masked rows to the output stream.
 */
public class BtxaWartermark extends BaseStep implements StepInterface
{
	private static Class<?> PKG = BtxaWartermarkMeta.class; // for i18n purposes
	
	private BtxaWartermarkMeta meta;
	
	private BtxaWartermarkData data;

	/**
	 * Gets one line per masked batch in the batch's count file; built in the constructor and shut
	 * down in dispose.
	 */
	private Logger btxacountlog;
	public BtxaWartermark(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta, Trans trans)
	{
		super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
		
		//添加每个表脱敏成功次数日志
		try
		{
    		// Used as the folder name when the transformation has no parent job; otherwise the
    		// parent job's batch number picks the folder.
    		String batchid="123";
    		if(this.getTrans().getParentJob()!=null)
    		{
    			batchid=this.getTrans().getParentJob().getBatchNum();
    		}
    		// The logger comes from a hierarchy of this step's own, so steps of other batches
    		// running at the same time keep writing to their own files.
    		btxacountlog = new Hierarchy(new RootLogger(Level.INFO)).getLogger("BTXA_COUNT");
    		btxacountlog.removeAllAppenders();
    		// The count file path is the Kettle log directory, then the batch id folder, then
    		// btxacount.log.
    		btxacountlog.addAppender(new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath()+File.separator+batchid+File.separator+"btxacount.log" ));
		}
		catch(Exception e)
		{

		}
	}
	
	
	public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException
	{
		meta = (BtxaWartermarkMeta) smi;
		data = (BtxaWartermarkData) sdi;

	    Object[] r=getRow();    // get row from input rowset & set row busy!
	    if(r==null)  // no more input to be expected...
	    {
	    	//脱敏数据小于batchnum时通过该代码执行
	    	if(data.totalCount>0)
	    	{
	    	  try
	   		  {
	    		// Only KettleStepException is caught below, so the RuntimeException for a failed
	    		// mask call, or a parse error thrown by changeType, leaves processRow instead.
	    		int result=new Mask().mask(meta.getSourceOrg(), meta.getDestOrg(), meta.getCatalog(), meta.getTableName(), data.rowDatas);
	    		if(result!=1)
	    		{
	    			logError("调用脱敏API失败");
	    			throw new RuntimeException("调用脱敏API失败");
	    		}
	    		logBasic("脱敏了"+data.totalCount);
	    		//输出脱敏后的数据
	    		List<Integer> fieldlist= Arrays.stream(data.fieldnrs).boxed().collect(Collectors.toList());
	    		String[] type=new String[this.getInputRowMeta().getFieldNames().length];
	    		for(int i=0;i<type.length;i++)
	    		{
	    			type[i]=this.getInputRowMeta().getValueMeta(i).getTypeDesc();
	    		}
	   			// totalCount here is the remainder below the batch size; for example 2,503 rows
	   			// with batch size 1,000 leave 503 rows for this flush.
	   			for(int i=0;i<data.totalCount;i++)
	   			{
	   				int outputnr=this.getInputRowMeta().getFieldNames().length;
	   				Object[] output= new Object[outputnr];
	   				for(int j=0;j<outputnr;j++)
	   				{
	   					// A null input value stays null instead of its masked text "null".
	   					if(fieldlist.contains(j) && data.outputDatas.get(i)[j] != null)
	   					{   	
	   						// fieldlist.indexOf(j) maps input field j back to its position in the
	   						// selected list, which is also its column in the RowData; with
	   						// selected names {phone, name} and input fields {id, name, phone},
	   						// fieldnrs is {2, 1}, so field 1 reads column 1.
	   						output[j]=this.changeType(data.rowDatas.get(i).getColumns().get(fieldlist.indexOf(j)).getValue().toString(), type[j]);
	   					}
	   					else
	   					{
	   						// Unselected fields come from the buffered original row at the same
	   						// index. outputDatas and rowDatas must stay in step.
	   						output[j]=data.outputDatas.get(i)[j];
	   					}
	   				}
	   				putRow(getInputRowMeta(), output);		        	
	   			}
	   			// The line holds source org, destination org, catalog, table, the selected field
	   			// names joined by semicolons and the row count, each followed by a fixed
	   			// separator.
	   			StringBuffer successCount=new StringBuffer();
	   			successCount.append(meta.getSourceOrg()).append("#epoint#");
	   			successCount.append(meta.getDestOrg()).append("#epoint#");
	   			successCount.append(meta.getCatalog()).append("#epoint#");
	   			successCount.append(meta.getTableName()).append("#epoint#");
	   			successCount.append(StringUtils.join(meta.getFieldName(),";")).append("#epoint#");
	   			successCount.append(data.totalCount).append("#epoint#");
	   			btxacountlog.info(successCount.toString());
	   		}
	   		catch(KettleStepException e)
	   		{
	   			logError(BaseMessages.getString(PKG, "BtxaWartermark.Log.ErrorInStep"), e); //$NON-NLS-1$
	   			setErrors(1);
	   			stopAll();
	   		}
	    	}
	      	// Tells downstream steps that no more rows follow; returning false ends processing.
	      	setOutputDone();
	      	return false;
	    }    
	    if (first)
	    {
	       first=false;

	       data.outputRowMeta = getInputRowMeta().clone();
	       meta.getMetadataFields(data.outputRowMeta, meta.getFieldName(), getStepname(), this);	       
	       //脱敏字段索引
	       data.fieldnrs=new int[meta.getFieldName().length];
	       // Each selected name is matched against every input field name; if a name occurs more
	       // than once the last match wins, and a name with no match keeps the default index 0.
	       for(int i=0;i<data.fieldnrs.length;i++)
	       {
	    	   for(int j=0;j<this.getInputRowMeta().getFieldNames().length;j++)
	    	   {
	    		   if(this.getInputRowMeta().getFieldNames()[j].equals(meta.getFieldName()[i]))
	    		   {
	    			   data.fieldnrs[i]=j;
	    		   }
	    	   }
	       }
	    }

	    try 
	    {
	    	//针对每一个字段获取内容
	    	String[] selectNames=meta.getFieldName();//需脱敏字段名
	    	// Each row becomes one RowData whose columns follow the order of the selected names,
	    	// so column i belongs to input field fieldnrs[i].
	    	RowData<ColumnData> rowData=new RowData<ColumnData>();
	    	List<ColumnData> columnData=new ArrayList<ColumnData>();
	    	for(int i=0;i<selectNames.length;i++)
	    	{
	    		ColumnData column=new ColumnData();
	    		column.setName(selectNames[i]);
	    		// String.valueOf turns a null field into the text "null", which is sent for masking;
	    		// the output keeps the null.
	    		column.setValue(String.valueOf(r[data.fieldnrs[i]]));
	    		columnData.add(column);
	    	}
	    	rowData.setColumns(columnData);
	    	data.rowDatas.add(rowData);
	    	// The original row is buffered at the same index and supplies unselected and null
	    	// fields when output is rebuilt.
	    	data.outputDatas.add(r);
	    	data.totalCount=data.totalCount+1;
	    	//攒满一批后调用脱敏数据接口一次性脱敏rowdatas的记录
	    	if(data.totalCount>0&&data.totalCount%Integer.valueOf(meta.getBatchNum())==0)
	    	{
	    		int result=new Mask().mask(meta.getSourceOrg(), meta.getDestOrg(), meta.getCatalog(), meta.getTableName(), data.rowDatas);
	    		// Any result other than 1 counts as failure; the exception reaches the catch
	    		// below, which logs it and stops the step.
	    		if(result!=1)
	    		{
	    			logError("调用脱敏API失败");
	    			throw new RuntimeException("调用脱敏API失败");
	    		}
	    		logBasic("脱敏了"+data.totalCount);
	    		//输出脱敏后的数据
	    		List<Integer> fieldlist= Arrays.stream(data.fieldnrs).boxed().collect(Collectors.toList());
	    		String[] type=new String[this.getInputRowMeta().getFieldNames().length];
	    		for(int i=0;i<type.length;i++)
	    		{
	    			type[i]=this.getInputRowMeta().getValueMeta(i).getTypeDesc();
	    		}
	    		// The buffer holds exactly batchNum rows at this point, so this loop covers every
	    		// buffered row.
	    		for(int i=0;i<Integer.valueOf(meta.getBatchNum());i++)
	    		{
	    			int outputnr=this.getInputRowMeta().getFieldNames().length;
	   				Object[] output= new Object[outputnr];
	    			for(int j=0;j<outputnr;j++)
	    			{
	    				if(fieldlist.contains(j) && data.outputDatas.get(i)[j] != null)
	    				{
	    					output[j]=this.changeType(data.rowDatas.get(i).getColumns().get(fieldlist.indexOf(j)).getValue().toString(), type[j]);
	    				}
	    				else
	    				{
	    					output[j]=data.outputDatas.get(i)[j];
	    				}
	    			}
	    			putRow(getInputRowMeta(), output);	    		        	
	    		}
	    		//清空当前数据
	    		data.rowDatas.clear();
	    		// Both buffers and the count are cleared together so indexes in rowDatas and
	    		// outputDatas stay aligned for the next batch.
	    		data.outputDatas.clear();
	    		data.totalCount=0;
	    		
	    		StringBuffer successCount=new StringBuffer();
	    		successCount.append(meta.getSourceOrg()).append("#epoint#");
	    		successCount.append(meta.getDestOrg()).append("#epoint#");
	    		successCount.append(meta.getCatalog()).append("#epoint#");
	    		successCount.append(meta.getTableName()).append("#epoint#");
	    		successCount.append(StringUtils.join(selectNames,";")).append("#epoint#");
	    		// The batch path logs the configured batch size as the count, which equals the
	    		// number of rows just emitted.
	    		successCount.append(meta.getBatchNum()).append("#epoint#");
	    		btxacountlog.info(successCount.toString());
	    	}
	    } 
	    catch(Exception e)
	    {
	    	// Any failure while buffering or masking a full batch marks the step in error, stops
	    	// the transformation and ends this step's output.
	    	logError(BaseMessages.getString(PKG, "BtxaWartermark.Log.ErrorInStep"), e); //$NON-NLS-1$
	    	setErrors(1);
	        stopAll();
	        setOutputDone();
	        return false;
	    }
	        
	    return true;
	}
	/**
	 * type is a Kettle type description. Integer, Number and BigNumber become Long, Double and
	 * BigDecimal, the value types of their metas. Unknown types are returned as text.
	 */
	public Object changeType(String value,String type)
	{
		// Example: value "42" with type "Integer" returns 42L; masked text that no longer parses
		// as a number throws NumberFormatException to the caller.
		switch (type) 
		{
		case "String":
			return value;
		case "Integer":
			return Long.valueOf(value);
		case "Number":
			return Double.valueOf(value);
		case "BigNumber":
			return new BigDecimal(value);
		// Date and Timestamp both go through the same text-to-date helper.
		case "Date":
			return EpointDateUtil.convertString2Date(value);
		case "Timestamp":
			return EpointDateUtil.convertString2Date(value);
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Closes this step's count file.
	 */
	@Override
	public void dispose(StepMetaInterface smi, StepDataInterface sdi)
	{
		// Shutting down the step's private hierarchy closes the appender of its count file.
		btxacountlog.getLoggerRepository().shutdown();
		super.dispose(smi, sdi);
	}

	/**
	 * Maps each named mask type to a fixed id string; the static block adds 18 entries, matching
	 * the initial capacity.
	 */
	public static final Map<String, String> MARK_TYPE = new HashMap<String, String>(18);
	static {
        MARK_TYPE.put("银行卡号", "57b2b5fa555d7624309f488d");
        MARK_TYPE.put("身份证", "57b2af99555d7624309f4885");
        MARK_TYPE.put("邮箱", "57b2b533555d7624309f4889");
        MARK_TYPE.put("警官证", "58cf408b555d7618441da8f8");
        MARK_TYPE.put("手机号", "57b2b5e5555d7624309f488b");
        MARK_TYPE.put("座机号码", "58cf40c0555d7618441da8fa");
        MARK_TYPE.put("组织机构代码", "58cf3f52555d7618441da8ee");
        MARK_TYPE.put("对公账号", "58cf4140555d7618441da8fc");
        MARK_TYPE.put("中文姓名", "58a11e9e555d76110849d5ff");
        MARK_TYPE.put("中文地址", "58a1200b555d76110849d601");
        MARK_TYPE.put("公司名称", "58cf4057555d7618441da8f6");
        MARK_TYPE.put("邮政编码", "5a38c36d73247a1f981871f2");
        MARK_TYPE.put("金额", "58cf3f1a555d7618441da8ec");
		MARK_TYPE.put("日期脱敏","58c7650c555d7618a4dbcd65");
		MARK_TYPE.put("随机生成不定长度字符串","5ad16b36525dfc1df8fb150d");

        MARK_TYPE.put("字符乱序", "5a191679555d761c182efb86");
        MARK_TYPE.put("汉字脱敏", "5a1916c2555d761c182efb8a");
        MARK_TYPE.put("随机替换", "5a1916a2555d761c182efb88");
	}
}
