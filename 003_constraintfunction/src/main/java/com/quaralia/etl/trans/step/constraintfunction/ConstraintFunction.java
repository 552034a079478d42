/*
 * Filters rows in a Pentaho Kettle transformation step by per-field constraint rules. Each
 * configured field name is paired by index with a rule name and a comparison value from
 * ConstraintFunctionMeta. processRow reads one row per call; on its first call it resolves the
 * configured names to column indexes kept in TransStatusLogData, then tests each matching column
 * against its rule. A row whose value satisfies a rule goes to error handling with code ISU001,
 * and every other row passes on unchanged. init sets the meta and data objects, and processRow
 * recasts them on each call.
 */
package com.quaralia.etl.trans.step.constraintfunction;

import java.sql.PreparedStatement;
import java.util.Objects;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.i18n.BaseMessages;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.pentaho.libformula.editor.util.StringAsUtil;

public class ConstraintFunction extends BaseStep implements StepInterface {

    private static Class<?> PKG = ConstraintFunction.class;

    private ConstraintFunctionMeta meta;

    private TransStatusLogData data;

    PreparedStatement transstatusStatement = null;
    PreparedStatement transstatuscountStatement = null;

    public ConstraintFunction(StepMeta stepMeta, StepDataInterface stepDataInterface,
            int copyNr, TransMeta transMeta, Trans trans) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    /**
     * Returns false once input is exhausted, which ends the step, and true after each row, whether
     * that row was passed on or sent to error handling.
     */
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi)
            throws KettleException {
        meta = (ConstraintFunctionMeta) smi;
        data = (TransStatusLogData) sdi;

        Object[] row = getRow();
        
		// The field lookup runs once, on the first call and before the end-of-input check, so it
		// also runs when the very first getRow returns null; it is skipped when no input row
		// metadata exists.
		if (first) {

			first = false;

			if (null != getInputRowMeta()) {
				// With names configured, each name is mapped to its column index; a name absent
				// from the input is logged and stops the step with a KettleException.
				if (meta.getFieldName() != null && meta.getFieldName().length > 0) {
					data.fieldnrs = new int[meta.getFieldName().length];
					for (int i = 0; i < data.fieldnrs.length; i++) {
						data.fieldnrs[i] = getInputRowMeta().indexOfValue(meta.getFieldName()[i]);
						if (data.fieldnrs[i] < 0) {
							logError(BaseMessages.getString(PKG, "ConstraintFunction.Log.CanNotFindField",
									meta.getFieldName()[i]));
							throw new KettleException(BaseMessages.getString(PKG, "ConstraintFunction.Log.CanNotFindField",
									meta.getFieldName()[i]));
						}
					}
				} else {
					// With no names configured, every input column is selected, e.g. three input
					// fields give fieldnrs {0, 1, 2}.
					data.fieldnrs = new int[getInputRowMeta().size()];
					for (int i = 0; i < data.fieldnrs.length; i++) {
						data.fieldnrs[i] = i;
					}
				}
				data.fieldnr = data.fieldnrs.length;
			}
		}

        if (row == null) { // no more input to be expected...
            setOutputDone();
            return false;
        }
       
        //循环输入行的每个字段
        RowMetaInterface  rowMeta = getInputRowMeta();
        String[] fieldNames = rowMeta.getFieldNames();
        String[] constrainFunctionList = meta.getConstraintFunction(); //约束函数，与配置的字段名按下标对应
        String[] constrainValueList = meta.getConstraintValue();
        // Set when any rule flags the row, so the row is not passed on to the output.
        Boolean isError=false;
		for (int i = 0; i < fieldNames.length; i++) {
			// Every configured rule is checked against column i. A break leaves only this inner
			// loop, so other columns are still tested and a row can reach putError once per
			// flagged column.
			for (int j = 0; j < meta.getFieldName().length; j++) {
				// A null value is blank text, so no rule marks it.
				String fieldvalue=Objects.toString(row[i], "");
				// Rules apply by exact name match, not through the precomputed fieldnrs; a name
				// configured twice is tested in order until one of its rules fires.
				if (String.valueOf(fieldNames[i]).equals(meta.getFieldName()[j])) {
					// Each rule flags the row when its test holds, here when the text contains the
					// constraint value; blank text is never flagged by the text-based tests.
					if ("包含".equals(constrainFunctionList[j])&&StringAsUtil.isNotBlank(fieldvalue)) {
						if (fieldvalue.contains(constrainValueList[j])) {
							putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
							isError=true;
							break;
						}
				}
					if ("等于".equals(constrainFunctionList[j])) {
						// A column whose type description contains Integer is read as Long and
						// compared with the constraint value parsed as an int; a constraint that
						// is not an int throws NumberFormatException.
						if (getInputRowMeta().getValueMetaList().get(i).getTypeDesc().contains("Integer")) {
							Long fieldvalue_num=(Long)row[i];
							if (StringAsUtil.isNotBlank(fieldvalue_num)&&fieldvalue_num.longValue()== Integer.valueOf(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}
						} else {
							if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.equals(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}
						}	
					}
					if ("不等于".equals(constrainFunctionList[j])) {
						// Integer and Number columns compare as doubles, so a constraint of 2.50
						// against a value of 2.5 counts as equal and is not flagged; other types
						// compare their text exactly.
						if ("Integer".equals(getInputRowMeta().getValueMetaList().get(i).getTypeDesc())||"Number".equals(getInputRowMeta().getValueMetaList().get(i).getTypeDesc())) {
							Number fieldvalue_num=(Number)row[i];
							if (StringAsUtil.isNotBlank(fieldvalue_num)&&fieldvalue_num.doubleValue()!= Double.valueOf(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}
						} else {
							if (StringAsUtil.isNotBlank(fieldvalue)&&!fieldvalue.equals(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}
						}	
					}
					if ("开始字符串等于".equals(constrainFunctionList[j])) {
						if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.startsWith(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}	
					}
					
					if ("结尾字符串等于".equals(constrainFunctionList[j])) {
						if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.endsWith(constrainValueList[j])) {
								putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
								isError=true;
								break;
							}
					}
					// The three length rules parse the constraint as an int and compare it with
					// the text length; e.g. for the greater-than rule with constraint 3, the value
					// abcde (length 5) is flagged.
					if ("长度等于".equals(constrainFunctionList[j])) {
					if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.length()== Integer.valueOf(constrainValueList[j])) {
						putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
						isError=true;
						break;
					}
					}
					if ("长度小于".equals(constrainFunctionList[j])) {
						if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.length()< Integer.valueOf(constrainValueList[j])) {
							putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
							isError=true;
							break;
						}
					}
					if ("长度大于".equals(constrainFunctionList[j])) {
						if (StringAsUtil.isNotBlank(fieldvalue)&&fieldvalue.length()> Integer.valueOf(constrainValueList[j])) {
							putError(getInputRowMeta(), row, 1, "不符合约束函数", meta.getFieldName()[j], "ISU001");
							isError=true;
							break;
						}
					}
			}

		}
	  }
        //未触发约束的行继续输出
        if (!isError) {
        	 putRow(getInputRowMeta(), row);
		}
		return true;
    }

    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        this.meta = (ConstraintFunctionMeta) smi;
        this.data = (TransStatusLogData) sdi;

        // Returns the result of BaseStep.init after caching the typed meta and data objects.
        if (super.init(smi, sdi))
            return true;
        else
            return false;

    }  
}
