/*
 * Validates each incoming row against regular expressions that are matched to the checked columns
 * by position. Rows that pass go to the normal output through putRow, and rows that fail go to the
 * error stream through putError. On the first call, processRow resolves the checked column indexes
 * and compiles the patterns into the shared RegularExpressionData. Later calls reuse that state.
 * init only binds meta and data and defers to BaseStep.init.
 */
package com.quaralia.etl.trans.step.regularexpression;

import java.sql.PreparedStatement;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.i18n.BaseMessages;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.pentaho.libformula.editor.util.StringAsUtil;

public class RegularExpression extends BaseStep implements StepInterface {

    /**
     * Used to look up localized log and exception messages.
     */
    private static Class<?>   PKG                    = RegularExpression.class;

    private RegularExpressionMeta meta;

    private RegularExpressionData data;

    PreparedStatement         transstatusStatement   = null;

    PreparedStatement         transstatuscountStatement   = null;

    public RegularExpression(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
            Trans trans) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    @Override
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException {

        meta = (RegularExpressionMeta) smi;
        data = (RegularExpressionData) sdi;

        // The row is fetched before the first-row setup, so getInputRowMeta is already filled in
        // when that setup runs.
        Object[] r = getRow(); // Grab a record from the previous step (if any)

        if (first) {
            // 变量初始化
            first = false;

            // With no input row metadata, column resolution is skipped, and the null row below
            // ends the step.
            if (getInputRowMeta() != null) {
                // 获取field下标
                if (meta.getFieldName() != null && meta.getFieldName().length > 0) {
                    data.fieldnrs = new int[meta.getFieldName().length];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        data.fieldnrs[i] = getInputRowMeta().indexOfValue(meta.getFieldName()[i]);
                        // A configured field that is missing from the input stops the step with an
                        // exception instead of checking the wrong column.
                        if (data.fieldnrs[i] < 0) {
                            logError(BaseMessages.getString(PKG, "ConstraintFunction.Log.CanNotFindField",
                                    new String[] { meta.getFieldName()[i] }));
                            throw new KettleException(BaseMessages.getString(PKG,
                                    "ConstraintFunction.Log.CanNotFindField", new String[] { meta.getFieldName()[i] }));
                        }
                    }
                }
                else {
                    // With no field names configured, every input column is checked in order, so
                    // pattern j applies to column j.
                    data.fieldnrs = new int[getInputRowMeta().size()];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        data.fieldnrs[i] = i;
                    }
                }

                // The loop bound is the number of checked columns, not the number of patterns.
                data.fieldnr = data.fieldnrs.length;
            }
            
            String[] regular = meta.getRegular();
            // Patterns are compiled once per step copy. A syntactically invalid expression makes
            // Pattern.compile throw here, on the first row.
            data.patterns = new Pattern[regular.length];
            for(int j = 0 ; j<regular.length ;j++)  
            {  
                data.patterns[j] = Pattern.compile(regular[j]);
            }

        }

        if (r == null) // no more input to be expected...
        {
            setOutputDone();
            return false;
        }
        Boolean isError = false;
        
        // Pattern j pairs with the j-th checked column. Patterns beyond the column count are never
        // used.
        for(int j = 0 ;j<data.fieldnr;j++)
        {
            // A null field is blank text. Without configured field names every column is checked,
            // and a column without a pattern only for a blank value.
            String fieldvalue = Objects.toString(r[data.fieldnrs[j]], "");
            Matcher m = j < data.patterns.length ? data.patterns[j].matcher(fieldvalue) : null;

            // matches() must cover the whole value, so the pattern \d+ rejects "12a". A blank
            // value is rejected even when the pattern would accept it.
            if (StringAsUtil.isBlank(fieldvalue) || (m != null && !m.matches())) {
                // Sends the row to error handling with an error count of 1, the message text and
                // the code ISU001.
                putError(getInputRowMeta(), r, 1L, "不符合正则表达式", null, "ISU001");
                isError = true;
                // Stops at the first failing column, so a bad row produces exactly one error
                // record and is not also output.
                break;
            }
        }
        if (!isError) {
            putRow(getInputRowMeta(), r); // copy row to possible alternate rowset(s).
        }
        
        // Returning true asks the framework to call again for the next row.
        return true;
    }

    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        meta = (RegularExpressionMeta) smi;
        data = (RegularExpressionData) sdi;

        if (super.init(smi, sdi)) {
            return true;
        }
        return false;
    }

}
