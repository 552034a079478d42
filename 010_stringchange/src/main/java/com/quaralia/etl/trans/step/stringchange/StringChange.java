/*
 * Kettle step that replaces substrings inside String field values and passes each row on with
 * unchanged row meta. On the first call it turns the configured field names into input positions,
 * or selects every field when none are named. For each row it parses the rule list from meta's
 * changeJson and applies every rule to the selected String values. main builds two sample rules
 * and prints their JSON form.
 */
package com.quaralia.etl.trans.step.stringchange;

import com.alibaba.fastjson.JSONObject;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

/**
 * 字符数值改变及调试信息
 */
public class StringChange extends BaseStep implements StepInterface
{

    private static Class<?> PKG = StringChange.class;

    /**
     * meta and data are set again from the framework's arguments on each init and processRow call.
     */
    private StringChangeMeta meta;
    private TransStatusLogData data;

    PreparedStatement transstatusStatement = null;
    PreparedStatement transstatuscountStatement = null;

    public StringChange(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
            Trans trans)
    {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    /**
     * Called repeatedly by the framework, once per row. It returns false only after the input
     * ends.
     */
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi)
            throws KettleException
    {
        meta = (StringChangeMeta) smi;
        data = (TransStatusLogData) sdi;

        // When getInputRowMeta is null here, no indexes are built; the null-row check further down
        // then finishes the step.
        Object[] row = getRow();

        if (first)
        {
            first = false;

            if (null != getInputRowMeta())
            {
                // Each named field is looked up by name. A name that is not in the input logs an
                // error and throws, which stops the step.
                if (meta.getFieldName() != null && meta.getFieldName().length > 0)
                {
                    data.fieldnrs = new int[meta.getFieldName().length];

                    for (int i = 0; i < data.fieldnrs.length; i++)
                    {
                        data.fieldnrs[i] = getInputRowMeta()
                                .indexOfValue(meta.getFieldName()[i]);

                        if (data.fieldnrs[i] < 0)
                        {
                            logError(BaseMessages.getString(StringChange.PKG, 
                                    "StringChange.Log.CanNotFindField",
                                    new String[] {meta.getFieldName()[i]}));
                            throw new KettleException(
                                    BaseMessages.getString(StringChange.PKG, 
                                            "StringChange.Log.CanNotFindField",
                                            new String[] {meta.getFieldName()[i]}));
                        }
                    }
                }
                else
                {
                    // With no names configured, every input position is selected. For example,
                    // three input fields give fieldnrs {0,1,2}.
                    data.fieldnrs = new int[getInputRowMeta().size()];

                    for (int i = 0; i < data.fieldnrs.length; i++)
                    {
                        data.fieldnrs[i] = i;
                    }
                }

                // fieldnr is the count of selected positions and bounds the inner loop below.
                data.fieldnr = data.fieldnrs.length;
            }
        }

        // A null row means the input is exhausted. setOutputDone signals downstream, and returning
        // false stops further calls.
        if (row == null)
        {
            setOutputDone();
            return false;
        }
        //输入行的字段名集合
        RowMetaInterface rowMeta = getInputRowMeta();
        String fieldNames[] = rowMeta.getFieldNames();
        // The rule JSON is re-parsed for every row; its text is an array of objects with
        // changeResult and changeFileds, as main prints.
        String changeJson = meta.getChangeJson();
        //字符修改操作数据集合  
        List<ChangeJson> list = JSONObject.parseArray(changeJson,ChangeJson.class);
        //遍历字段值  给予指定修改
        for (int i = 0; i < fieldNames.length; i++)
        {
            // The fields selected on the first row: the named ones, or all when none are named.
            for (int j = 0; j < data.fieldnr; j++)
            {
                // Each input position is compared with every selected index, so a field named
                // twice is processed twice.
                if (i == data.fieldnrs[j])
                {
                    // Only String values are changed, so each value keeps the type of its meta;
                    // null and other types pass unchanged.
                    String fieldvalue = String.valueOf(row[i]);
                    if(row[i] instanceof String && StringAsUtil.isNotBlank(fieldvalue)) {
                        // Rules run in list order, and each one sees the text already changed by
                        // earlier rules. With main's sample rules, "a-b%c" becomes "a*b#c" and
                        // "x-&" becomes "x**".
                        for(ChangeJson item : list) {
                            String changeFileds[] = item.getChangeFileds();
                            //遍历修改字符   包含即修改值 
                            for(String changeField : changeFileds) {
                                if(fieldvalue.contains(changeField)) {
                                    // replace changes every occurrence, so "1-2-3" with the rule
                                    // "-" to "*" gives "1*2*3".
                                    fieldvalue = fieldvalue.replace(changeField, item.getChangeResult());
                                }
                            }
                        }
                        row[i] = fieldvalue;
                    }
                }
            }
        }
        
        // The input row meta is sent unchanged, which holds because only String values are
        // replaced with String values.
        putRow(getInputRowMeta(), row);

        return true;
    }

    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi)
    {
        // Stores meta and data before delegating, and returns the result of the base init.
        meta = (StringChangeMeta) smi;
        data = (TransStatusLogData) sdi;
        if (super.init(smi, sdi))
        {

            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Prints the current time, then the JSON of two rules: "-" and "&" to "*", and "%" and "^" to
     * "#".
     */
    public static void main(String[] args)
    {
        long time = Calendar.getInstance().getTimeInMillis();
        System.out.println(new Date(time));
        
        List<ChangeJson> changeList = new ArrayList<>();
        ChangeJson change1 = new ChangeJson();   
        change1.setChangeResult("*");
        String a[] = {"-","&"};
        change1.setChangeFileds(a);
        changeList.add(change1);
        
        ChangeJson change2 = new ChangeJson();   
        change2.setChangeResult("#");
        String b[] = {"%","^"};
        change2.setChangeFileds(b);
        changeList.add(change2);
        
        String json = JSONObject.toJSONString(changeList);
        System.out.println(json);
        
    }
}
