/*
 * Passes each input row on unchanged while counting rows by operation kind and by size, and writes
 * the tallies to log files grouped per batch. The constructor opens three loggers in a log4j
 * hierarchy private to this step. On its first call, processRow sets up the state in
 * TransStatusLogData: the mode, the field indexes, the error limit, and any counts restored from
 * the COUNTJSON job parameter. Each row then updates the counters, every 500th row writes a
 * summary line, and in failed mode each row also writes an error line and may stop the run once
 * the limit is passed. dispose writes a final summary and shuts the hierarchy down.
 */
package com.quaralia.etl.trans.step.transstatuslog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.RootLogger;
import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.di.trans.step.BaseStep;
import org.pentaho.di.trans.step.StepDataInterface;
import org.pentaho.di.trans.step.StepInterface;
import org.pentaho.di.trans.step.StepMeta;
import org.pentaho.di.trans.step.StepMetaInterface;
import org.pentaho.libformula.editor.util.JsonUtil;
import org.pentaho.libformula.editor.util.StringAsUtil;

/**
 * 转换运行状态记录步骤：统计交换条数、数据量与操作类型（新增/修改/删除），并记录失败数据
 */
public class TransStatusLog extends BaseStep implements StepInterface {

    private static Class<?> PKG = TransStatusLog.class;

    private TransStatusLogMeta meta;
    private TransStatusLogData data;
    /**
     * Milliseconds at which counting began, taken on the first row or restored from COUNTJSON.
     */
    private long startTime;
    /**
     * Despite its name, holds the seconds elapsed since startTime as of the latest summary line,
     * not a timestamp.
     */
    private long endTime;
    private Logger countSuccesslog;
    private Logger countErrorlog;
    private Logger errorlog;

    /**
     * 按作业批次号在 kettle 日志目录下建立文件夹，写入 transsuccesscount.log、transerrorcount.log 与 transerror.log，
     * 每行以 #epoint# 分隔
     */
    public TransStatusLog(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
            Trans trans) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
        try {
            // Used as the folder name when the transformation has no parent job.
            String batchid = "123";
            if (this.getTrans().getParentJob() != null) {
                batchid = this.getTrans().getParentJob().getBatchNum();
            }
            // The loggers come from a hierarchy of this step's own, so steps of other batches
            // running at the same time keep writing to their own folders.
            Hierarchy logs = new Hierarchy(new RootLogger(Level.INFO));
            countSuccesslog = logs.getLogger("TRANSSTATUSSUCCESS_COUNT");
            countErrorlog = logs.getLogger("TRANSSTATUERROR_COUNT");
            errorlog = logs.getLogger("TRANSSTATUS");
            countSuccesslog.removeAllAppenders();
            countErrorlog.removeAllAppenders();
            errorlog.removeAllAppenders();

            countSuccesslog.addAppender(
                    new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath() + File.separator + batchid
                            + File.separator + "transsuccesscount.log"));
            countErrorlog
                    .addAppender(new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath() + File.separator
                            + batchid + File.separator + "transerrorcount.log"));
            errorlog.addAppender(new FileAppender(new SimpleLayout(),
                    ClassPathUtil.getKettleLogPath() + File.separator + batchid + File.separator + "transerror.log"));
        } catch (IOException e) {
            // If one file cannot be opened, the loggers after it in this sequence get no appender,
            // yet the step is still built; lines sent to those loggers are then not written to any
            // file.
            e.printStackTrace();
        }

    }

    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException {
        // Reassigned on every call; the state that persists between rows lives in data.
        meta = (TransStatusLogMeta) smi;
        data = (TransStatusLogData) sdi;
        String tablename = meta.getTablename(); // 表名
        String errormsg = ""; // 失败信息
        Object[] r = getRow(); // 行 可以根据行索引获取某个值
        String isBreak = "";
        if (first) {
            startTime = new Date().getTime();
            try {
                // Maps the configured state to "0", "1" or "2". Any exception leaves the default
                // "1" from TransStatusLogData.
                if (meta.getTransStatusByDesc().getStatus() == 0) {
                    data.status = "0";
                } else if (meta.getTransStatusByDesc().getStatus() == 1) {
                    data.status = "1";
                } else {
                    data.status = "2";
                }
            } catch (Exception e) {
            }
            first = false;
            // Without input metadata, which happens when no row arrived, the field indexes are
            // never set; the null-row exit below then ends the step before they are used.
            if (null != getInputRowMeta()) {
                // 操作类型字段的索引，不存在时为 -1
                data.operateIndex = getInputRowMeta().indexOfValue("edxp_operatetype");
                // With no field names configured, every input field is examined (indexes 0 to
                // n-1). Otherwise each configured name is looked up, and a name absent from the
                // input gives -1.
                if (meta.getFieldName() == null || meta.getFieldName().length <= 0) {
                    data.fieldnrs = new int[getInputRowMeta().size()];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        data.fieldnrs[i] = i;
                    }
                } else {
                    data.fieldnrs = new int[meta.getFieldName().length];
                    for (int i = 0; i < data.fieldnrs.length; i++) {
                        data.fieldnrs[i] = getInputRowMeta().indexOfValue(meta.getFieldName()[i]);
                    }
                }
                data.fieldnr = data.fieldnrs.length;
                data.transStatusCodes = meta.getTransStatusByDesc();
                data.operateTypeCodes = meta.getOperateTypeByDesc();
            }

            // 获取失败次数设定最大值
            isBreak = getConfigvalue("isErrorBreak");
            // Any value other than "0", including the empty string returned when the property
            // cannot be read, turns the error limit on. "0" sets isErrorBreak, and the limit check
            // further down is then skipped.
            if (!"0".equals(isBreak)) {
                String size = getConfigvalue("errorMaxSize");
                if (StringAsUtil.isNotBlank(size)) {
                    // A non-numeric value makes parseInt throw, which ends processRow on the first
                    // row.
                    data.errorMaxSize = Integer.parseInt(size);
                    if (StringAsUtil.isBlank(data.errorMaxSize)) {
                        data.errorMaxSize = 1000;
                    }
                } else {
                    // Falls back to a limit of 1000 when the property is blank.
                    data.errorMaxSize = 1000;
                }
                data.isErrorBreak = false;
            } else {
                data.isErrorBreak = true;
            }

            // 从作业参数 COUNTJSON 中恢复开始时间与已有统计
            try {
                // Restores the start time and earlier counters from COUNTJSON so a rerun continues
                // the tallies: mode "1" reads the success keys and any other mode reads the error
                // keys. A missing key or an unparsable value is swallowed; by then startTime may
                // already be replaced while the counters keep their earlier values. errorCount is
                // never restored, so the limit applies only to this run's failures.
                if (getTrans().getParentJob() != null) {
                    String countJson = getTrans().getParentJob().getJobMeta().getParameterValue("COUNTJSON");
                    if (countJson != null) {
                        Map<String, Object> count = JsonUtil.jsonToMap(countJson);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        startTime = format.parse(count.get("startTime").toString()).getTime();
                        if ("1".equals(data.status)) {
                            Long totalSuccess = Long.parseLong(count.get("TotalSuccess").toString());
                            Double totalLength = Double.parseDouble(count.get("TotalLength").toString());
                            Long successInsert = Long.parseLong(count.get("SuccessInsert").toString());
                            Long successUpdate = Long.parseLong(count.get("SuccessUpdate").toString());
                            Long successDelete = Long.parseLong(count.get("SuccessDelete").toString());
                            data.addCount = successInsert;
                            data.updateCount = successUpdate;
                            data.deleteCount = successDelete;
                            data.totalCount = totalSuccess;
                            data.totalLength = totalLength;
                        } else {
                            Long totalError = Long.parseLong(count.get("TotalError").toString());
                            Long errorInsert = Long.parseLong(count.get("ErrorInsert").toString());
                            Long errorUpdate = Long.parseLong(count.get("ErrorUpdate").toString());
                            Long errorDelete = Long.parseLong(count.get("ErrorDelete").toString());
                            Double errorTotalLength = Double.parseDouble(count.get("ErrorTotalLength").toString());
                            data.addCount = errorInsert;
                            data.updateCount = errorUpdate;
                            data.deleteCount = errorDelete;
                            data.totalCount = totalError;
                            data.totalLength = errorTotalLength;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // 如果行为空则直接退出
        if (r == null) {
            setOutputDone();
            return false;
        }

        // 数据详情中添加该数据的操作类型  新增/修改/删除
        String operateType = "";
        // Reads the operation code from the field edxp_operatetype; if that field is missing,
        // every row counts as an insert.
        if (data.operateIndex >= 0) {
            operateType = String.valueOf(r[data.operateIndex]);
        } else {
            operateType = "I";
        }
        if ("I".equalsIgnoreCase(operateType) || "C".equalsIgnoreCase(operateType)) { //插入/处理直接插入
            data.addCount++;
        } else if ("U".equalsIgnoreCase(operateType)) { //更新
            data.updateCount++;
        } else if ("D".equalsIgnoreCase(operateType)) { //删除
            data.deleteCount++;
        }

        data.totalCount++;
        //计算数据包大小，记录的是KB
        data.totalLength += ByteSizeUtil.getByteSize(r) / 1024.0;

        if ("1".equals(data.status)) {
            // Every 500th row, with restored totals included, writes one line: total, KB, elapsed
            // seconds, inserts, updates, deletes. For example, a restored total of 400 puts the
            // first summary after 100 new rows.
            if (data.totalCount > 0 && (data.totalCount % 500) == 0) {
                StringBuffer successCount = new StringBuffer();
                successCount.append(data.totalCount).append("#epoint#");
                successCount.append(data.totalLength).append("#epoint#");
                endTime = ((new Date().getTime() - startTime) / 1000);
                successCount.append(endTime).append("#epoint#");
                successCount.append(data.addCount).append("#epoint#");
                successCount.append(data.updateCount).append("#epoint#");
                successCount.append(data.deleteCount);
                countSuccesslog.info(successCount.toString());
            }
        } else if ("2".equals(data.status)) {
            // 每出现一条失败记录 + 1
            data.errorCount++;
            if (data.totalCount > 0 && (data.totalCount % 500) == 0) {
                StringBuffer errorCount = new StringBuffer();
                errorCount.append(data.totalCount).append("#epoint#");
                errorCount.append(data.totalLength).append("#epoint#");
                endTime = ((new Date().getTime() - startTime) / 1000);
                errorCount.append(endTime).append("#epoint#");
                errorCount.append(data.addCount).append("#epoint#");
                errorCount.append(data.updateCount).append("#epoint#");
                errorCount.append(data.deleteCount);
                countErrorlog.info(errorCount.toString());
            }
            String primaryKeys = "";
            String pkValues = "";
            // Builds the key names and key values of this row as two semicolon-joined strings; for
            // example, keys id and code with values 7 and A give "id;code" and "7;A".
            for (int i = 0; i < data.fieldnr; i++) {
                // A configured name that is not in the input (index -1) is skipped.
                if (data.fieldnrs[i] < 0) {
                    continue;
                }
                String fieldvalue = "";
                String fieldname = getInputRowMeta().getFieldNames()[data.fieldnrs[i]];
                // The dierrormsg field supplies the message; carriage returns become spaces and
                // line feeds are dropped, so each entry stays on one log line.
                if ("dierrormsg".equals(fieldname)) {
                    fieldvalue = String.valueOf(r[data.fieldnrs[i]]);
                    errormsg = fieldvalue.replaceAll("\r", " ").replaceAll("\n", "");
                } else {
                    // 检测表主键 组装主键字段字符串，例：column1;column2
                    if (meta.getIsPK()[i] != null && meta.getIsPK()[i].equalsIgnoreCase("Y")) // 是否为主键
                    {
                        fieldvalue = String.valueOf(r[data.fieldnrs[i]]);
                        // A separator is added only when the string built so far is not blank, so
                        // a blank first value gets no separator after it.
                        if (StringAsUtil.isNotBlank(primaryKeys)) {
                            primaryKeys += ";";
                        }
                        primaryKeys += fieldname;
                        if (StringAsUtil.isNotBlank(pkValues)) {
                            pkValues += ";";
                        }
                        pkValues += fieldvalue;
                    }
                }
            }

            // 记录该条错误数据
            StringBuffer strBuf = new StringBuffer();
            // Writes the line as table, keys, values and message, joined by #epoint#.
            strBuf.append(tablename).append("#epoint#");
            strBuf.append(primaryKeys).append("#epoint#");
            strBuf.append(pkValues).append("#epoint#");
            strBuf.append(errormsg);
            errorlog.info(strBuf.toString());
            logDebug("失败次数记录：" + data.errorCount);
            // 跳出流程
            if (!data.isErrorBreak) {
                //判断失败的次数
                if (data.errorCount > data.errorMaxSize) {
                    throw new KettleException("超过" + data.errorMaxSize + "条异常数据" + "，终止流程！");
                }
            }
        }
        // Sends the row unchanged, with the same metadata, to the following steps.
        putRow(getInputRowMeta(), r); // copy row to possible alternate rowset(s).
        return true;
    }

    @Override
    public void dispose(StepMetaInterface smi, StepDataInterface sdi) {
        meta = (TransStatusLogMeta) smi;
        data = (TransStatusLogData) sdi;
        // Writes a closing summary whenever any row was counted, so the file ends with the final
        // totals even when the total is not a multiple of 500. A total such as 1000 therefore gets
        // a second line with the same counts.
        if ("1".equals(data.status)) {
            if (data.totalCount > 0) {
                StringBuffer successCount = new StringBuffer();
                successCount.append(data.totalCount).append("#epoint#");
                successCount.append(data.totalLength).append("#epoint#");
                endTime = ((new Date().getTime() - startTime) / 1000);
                successCount.append(endTime).append("#epoint#");
                successCount.append(data.addCount).append("#epoint#");
                successCount.append(data.updateCount).append("#epoint#");
                successCount.append(data.deleteCount);
                countSuccesslog.info(successCount.toString());
            }
        } else if ("2".equals(data.status)) {
            data.errorCount++;
            if (data.totalCount > 0) {
                StringBuffer errorCount = new StringBuffer();
                errorCount.append(data.totalCount).append("#epoint#");
                errorCount.append(data.totalLength).append("#epoint#");
                endTime = ((new Date().getTime() - startTime) / 1000);
                errorCount.append(endTime).append("#epoint#");
                errorCount.append(data.addCount).append("#epoint#");
                errorCount.append(data.updateCount).append("#epoint#");
                errorCount.append(data.deleteCount);
                countErrorlog.info(errorCount.toString());
            }
            logDebug("失败次数记录：" + data.errorCount);
        }
        // Closes this step's log files.
        countSuccesslog.getLoggerRepository().shutdown();
        super.dispose(smi, sdi);
    }

    @Override
    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        meta = (TransStatusLogMeta) smi;
        data = (TransStatusLogData) sdi;
        // Adds nothing beyond the base setup; the real setup happens on the first processRow call.
        if (super.init(smi, sdi)) {
            return true;
        }
        return false;
    }

    /**
     * Reads one property from epointframe.properties under the classes path; any exception is
     * swallowed and yields the empty string.
     */
    private String getConfigvalue(String cofigname) {
        String result = "";
        try {
            // 从 epointframe.properties 中读取配置项
            String filePath = ClassPathUtil.getClassesPath() + "epointframe.properties";
            result = ClassPathUtil.getPropContent(filePath, cofigname);
        } catch (Exception e) {

        }
        return result;
    }

}
