/*
 * Converts the configured fields of each row from text to java.util.Date as a Kettle step. On the
 * first row processRow takes the parse patterns from DateChangeMeta and builds the output row
 * meta, in which getMetadataFields retypes those fields to Date. After that, each row has every
 * matching cell replaced by evaluate's result. evaluate tries the fixed pattern and then the extra
 * ones; it keeps a parse only when the reformat equals the input or getDateCompare finds the same
 * numbers, and returns null otherwise. The first flag, parsePatterns and data.dateChangeMeta carry
 * state from the first row to the later ones.
 */
package com.quaralia.etl.trans.step.datechange;

import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;

public class DateChange extends BaseStep implements StepInterface {

    private static Class<?> PKG = DateChange.class;

    private DateChangeMeta meta;

    private TransStatusLogData data;

    PreparedStatement transstatusStatement = null;

    PreparedStatement transstatuscountStatement = null;
    /**
     * Extra parse patterns of this step. The first row replaces them with the step's formats when
     * any are set; left empty, only "yyyy/MM/dd HH:mm:ss" is tried.
     */
    private String[] parsePatterns = {  };

    /**
     * Finds each run of ASCII digits; it is compiled once, and each call gets a fresh Matcher.
     */
    private static Pattern p = Pattern.compile("([0-9]+)");

    public DateChange(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
            Trans trans) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    @Override
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException {

        meta = (DateChangeMeta) smi;
        data = (TransStatusLogData) sdi;

        // A null row means every input is done; setOutputDone signals the next steps and returning
        // false ends processing.
        Object[] row = getRow();

        if (row == null) {
            setOutputDone();
            return false;
        }

        //获取格式
        String[] fieldNames = null;

        // Runs once, on the first row, since the input row meta is known only after getRow; the
        // clone leaves the input meta's own types unchanged.
        if (first) {

            String[] format = meta.getFormat();
            if (null != format && 0 != format.length) {
                parsePatterns = format;
            }
            first = false;
            data.dateChangeMeta = getInputRowMeta().clone();
            meta.getMetadataFields(data.dateChangeMeta, meta.getFieldName(), getStepname(), this);
        }

        RowMetaInterface rowMeta = getInputRowMeta();
        fieldNames = rowMeta.getFieldNames();
        if (null != fieldNames && fieldNames.length > 0) {
            // Each cell is converted once for every time its name is listed. A null cell reaches
            // evaluate as the text "null".
            for (int i = 0; i < fieldNames.length; i++) {
                for (int j = 0; j < meta.getFieldName().length; j++) {
                    if (String.valueOf(fieldNames[i]).equals(meta.getFieldName()[j])) {
                        row[i] = evaluate(String.valueOf(row[i]), parsePatterns);
                    }
                }
            }
        }

        putRow(data.dateChangeMeta, row);
        return true;
    }

    /**
     * Returns the first date that a pattern parses and that passes the check below; returns null
     * if value is null or no pattern fits.
     */
    public Date evaluate(String value, String[] parsePatterns) {
        if (value == null) {
            return null;
        }

        SimpleDateFormat outputdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String format = null;
        Date date = null;
        List<SimpleDateFormat> inputDateFormatList = new ArrayList<SimpleDateFormat>();
        inputDateFormatList.add(outputdate);
        for (String dateformat : parsePatterns) {
            inputDateFormatList.add(new SimpleDateFormat(dateformat));
        }
        //依次用各个格式尝试解析
        for (SimpleDateFormat inputdate : inputDateFormatList) {
            try {
                // SimpleDateFormat is lenient by default and ignores text after a match, so
                // "2020/13/01 00:00:00" parses as 2021/01/01; the reformat check below rejects
                // such results.
                date = inputdate.parse(value);
                format = outputdate.format(date);
            }
            catch (ParseException e) {
            }

            //解析失败则尝试下一个格式
            if (format == null) {
                continue;
            }

            String validateStr = inputdate.format(date);
            //验证时间的正确性
            if (value.equals(validateStr) || (value.length() < validateStr.length() && getDateCompare(value, validateStr))) {
                break;
            }
            else {
                format = null;
                date = null;
            }
        }

        if (format != null) {
            return date;
        }

        return null;
    }

    /***
     * 该方法用于验证时间的正确性
     * 返回true则验证通过 反之 返回false
     * @param value 传入待验证的时间值
     * @param validateStr 传入根据模板值转换的验证所用的时间值
     * @return 两者的数字部分逐一相等时返回true
     */
    private boolean getDateCompare(String value, String validateStr) {
        List<String> result1 = new ArrayList<String>();
        List<String> result2 = new ArrayList<String>();
        Matcher matcher1 = p.matcher(value);
        Matcher matcher2 = p.matcher(validateStr);
        while (matcher1.find()) {
            result1.add(matcher1.group(0));
        }
        while (matcher2.find()) {
            result2.add(matcher2.group(0));
        }

        if (result1.size() != result2.size()) {
            return false;
        }

        // Runs are compared as ints, so leading zeros do not matter.
        for (int i = 0; i < result1.size(); i++) {
            int value1 = Integer.parseInt(result1.get(i));
            int value2 = Integer.parseInt(result2.get(i));
            if (value1 != value2) {
                return false;
            }
        }
        return true;

    }

    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        // meta and data are cached before super.init, so they are set even when it fails.
        meta = (DateChangeMeta) smi;
        data = (TransStatusLogData) sdi;

        if (super.init(smi, sdi)) {
            return true;
        }

        return false;
    }

    public static void main(String[] args) {

        long time = Calendar.getInstance().getTimeInMillis();

        Date date = new Date(time);
        System.out.println(date);

    }
}
