/*
 * Repairs chosen columns of each incoming row by looking up values in a joined database table. On
 * the first row, processRow resolves which columns to replace into data.fieldnrs, and later rows
 * reuse those positions. For each row it reads the key column, then for each chosen column opens a
 * new JDBC connection and runs a join query bound to that key. It writes back the looked-up value,
 * or the configured blank value when the result is empty, in the column's type. The row keeps its
 * layout and is passed on; a null row ends the output.
 */
package com.quaralia.etl.trans.step.relevancerepair;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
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
import org.pentaho.libformula.editor.util.EpointDateUtil;
import org.pentaho.libformula.editor.util.StringAsUtil;

/**
 * 关联修复步骤，按关联字段从目标表查询值，修复输入记录中指定字段的值。
 */
public class RelevanceRepair extends BaseStep implements StepInterface {
    /**
     * Class handed to BaseMessages to find this step's message bundle.
     */
    private static Class<?> PKG = RelevanceRepair.class; // for i18n purposes

    private RelevanceRepairMeta meta;
    private TransStatusLogData data;
    PreparedStatement transstatusStatement = null;
    PreparedStatement transstatuscountStatement = null;

    public RelevanceRepair(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
                           Trans trans) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    @Override
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException {
        meta = (RelevanceRepairMeta) smi;
        data = (TransStatusLogData) sdi;

        // The first-row setup below runs even when this returns null, so the null check on the
        // input row meta covers an input with no rows at all.
        Object[] r = getRow(); // get row, blocks when needed!
        if (first) {
            first = false;
            if (null != getInputRowMeta()) {
                // 判断是否指定了字段，否则对全部字段进行处理
                if ((meta.getFieldName() != null) && (meta.getFieldName().length > 0)) {
                    data.fieldnrs = new int[meta.getFieldName().length];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        // A negative index means the named column is not in the input; the error
                        // is logged and the step stops.
                        data.fieldnrs[i] = getInputRowMeta().indexOfValue(meta.getFieldName()[i]);
                        if (data.fieldnrs[i] < 0) {
                            logError(BaseMessages.getString(PKG, "DateChange.Log.CanNotFindField",
                                    new String[]{meta.getFieldName()[i]}));
                            throw new KettleException(BaseMessages.getString(PKG, "DateChange.Log.CanNotFindField",
                                    new String[]{meta.getFieldName()[i]}));
                        }
                    }
                } else {
                    // With no names configured every column is replaced, e.g. a three-column input
                    // gives fieldnrs {0, 1, 2}.
                    data.fieldnrs = new int[getInputRowMeta().size()];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        data.fieldnrs[i] = i;
                    }
                }
                // Caches the count so the inner loop below can bound itself without reading the
                // array length.
                data.fieldnr = data.fieldnrs.length;
            }
        }
        // A null row means the input is exhausted; setOutputDone tells the next steps, and false
        // stops further calls.
        if (r == null) {
            setOutputDone();
            return false;
        }

        // 取出输入记录字段名
        RowMetaInterface rowMeta = getInputRowMeta();
        String[] fieldNames = rowMeta.getFieldNames();

        // 表信息
        String url = meta.getUrl();
        String driver = meta.getDriver();
        String username = meta.getUsername();
        String password = meta.getPassword();
        String tTable = meta.gettTable();
        String sTable = meta.getsTable();

        // 目标字段
        String conField = meta.getConField();
        String targetConField = meta.getConField2();
        String targetField = meta.getTargetField();

        // 判断目标字段是否为空后赋值情况
        String blankField = meta.getBlankField();

        // sql
        // For example, conField "id", conField2 "pid" and targetField "name" give "select b.name
        // from S a inner join T b on a.id =b.pid where a.id =  ?", bound below.
        String sql = "select b." + targetField + " from " + sTable + " a inner join  " + tTable + " b on a." + conField
                + " =b." + targetConField + " where a." + conField + " = ";

        // Stays empty when no input column is named conField, so the query then binds an empty
        // string.
        String conFieldValue = "";

        // 取出过滤字段的值
        for (int i = 0; i < fieldNames.length; i++) {
            // If several columns carry the conField name, the last one's value is used.
            if (String.valueOf(fieldNames[i]).equals(conField)) {
                // A null key stays null, so it matches no row instead of the text "null".
                conFieldValue = Objects.toString(r[i], null);
            }
        }
        // Only the key value is bound as a parameter; the table and column names come from meta by
        // concatenation.
        sql += " ?";
        PreparedStatement pst = null;
        ResultSet rs = null;
        // Each input position is checked against every chosen position, so the work per row is
        // columns × chosen columns, with one query per match.
        for (int i = 0; i < fieldNames.length; i++) {
            // The columns chosen on the first row are replaced: the named ones, or all when none
            // are named.
            for (int j = 0; j < data.fieldnr; j++) {
                if (i == data.fieldnrs[j]) {
                    Connection dbconConnection = null;
                    try {
                        Class.forName(driver);
                        dbconConnection = DriverManager.getConnection(url, username, password);
                        pst = dbconConnection.prepareStatement(sql);
                        // The key is always bound as text, whatever the type of the key column.
                        pst.setString(1, conFieldValue);
                        rs = pst.executeQuery();

                        // 需要修复的字段类型为时间
                        if (this.getInputRowMeta().getValueMetaList().get(i).getTypeDesc().equals("Date")
                                || this.getInputRowMeta().getValueMetaList().get(i).getTypeDesc().equals("Timestamp")) {
                            // Every result row overwrites r[i], so with several matches the last
                            // one wins, and with none r[i] keeps its input value.
                            while (rs.next()) {
                                Date temp = rs.getTimestamp(targetField);
                                if (temp != null) {
                                    r[i] = temp;
                                } else {
                                    r[i] = EpointDateUtil.convertString2Date(blankField);
                                }
                            }
                        }
                        // 需要修改的字段类型为Integer
                        else if (this.getInputRowMeta().getValueMetaList().get(i).getTypeDesc().contains("Integer")) {
                            while (rs.next()) {
                                // getLong returns 0 for SQL NULL, so wasNull tells a NULL apart.
                                long temp = rs.getLong(targetField);
                                if (!rs.wasNull()) {
                                    r[i] = temp;
                                } else {
                                    // A non-numeric blankField makes Long.valueOf throw, which the
                                    // catch below turns into a KettleException.
                                    r[i] = Long.valueOf(blankField);
                                }
                            }
                        } else {
                            while (rs.next()) {
                                // A value that fails the isNotBlank check is replaced by
                                // blankField.
                                String temp = rs.getString(targetField);
                                if (StringAsUtil.isNotBlank(temp)) {
                                    r[i] = temp;
                                } else {
                                    r[i] = blankField;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup stops the step instead of passing the row on unrepaired.
                        throw new KettleException(e);
                    } finally {
                        // Closes the result set, statement and connection in reverse order of
                        // opening; failures here are printed but not rethrown, so the row still
                        // goes on.
                        try {
                            if (rs != null) {
                                rs.close();
                            }
                            if (pst != null) {
                                pst.close();
                            }
                            if (dbconConnection != null) {
                                dbconConnection.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // indicate that a row has been written
        putRow(getInputRowMeta(), r);
        return true;
    }

    /**
     * Stores meta and data so they are set before the first processRow, then returns whatever the
     * base initialisation reports.
     */
    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        meta = (RelevanceRepairMeta) smi;
        data = (TransStatusLogData) sdi;

        if (super.init(smi, sdi)) {
            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        long time = Calendar.getInstance().getTimeInMillis();
        System.out.println(new Date(time));
    }
}
