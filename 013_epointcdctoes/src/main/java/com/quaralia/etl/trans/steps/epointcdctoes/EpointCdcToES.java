/*
 * Kettle step that turns each input row carrying opcode, tablename and timestamp fields into a
 * change-log document for Elasticsearch. Documents and their rows are buffered together. When a
 * batch is flushed, the documents are bulk-written first and the rows are then passed downstream.
 * A flush happens when the count reaches the commit size, at the end of input, or from an interval
 * thread. That thread starts only when the transformation defines the variable CONSUMERTYPE. On
 * the first row the step connects and creates the index if it is absent. batchCommit and the
 * buffering block both lock the step instance, so the row thread and the timer thread never
 * interleave.
 */
package com.quaralia.etl.trans.steps.epointcdctoes;

import com.quaralia.core.grammar.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.pentaho.di.core.database.DBIntervalCommitThread;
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

public class EpointCdcToES extends BaseStep implements StepInterface
{
    /**
     * The class that BaseMessages uses to look up this step's message texts.
     */
    private static Class<?> PKG = EpointCdcToESMeta.class;

    private EpointCdcToESMeta meta;
    private EpointCdcToESData data;

    /**
     * Created on the first row. After that, batchCommit uses it from both the row thread and the
     * timer thread.
     */
    private ESManager esManager;

    public EpointCdcToES(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta,
            Trans trans ) {
        super(stepMeta, stepDataInterface, copyNr, transMeta, trans);
    }

    /**
     * 将CDC变更记录（操作类型、表名、时间）写入ES索引库，并将输入行原样输出
     */
    @Override
    public boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException {

        meta = (EpointCdcToESMeta) smi;
        data = (EpointCdcToESData) sdi;

        Object[] r = getRow(); // get row from input rowset & set row busy!
        // At the end of input, a partial batch below the commit size is still flushed before
        // output is marked done.
        if (r == null) {
            if (data.dataList.size() > 0) {
                batchCommit();
            }
            setOutputDone(); // signal end to receiver(s)
            return false; // end of data or error.
        }
        if (first) {
            first = false;
            //初始化ES
            esManager = new ESManager(meta.getEsRestIpConfig(), meta.getUsername(), meta.getPassword());
            // The index is created only when it is absent, so the mapping of an existing index is
            // left as it is.
            boolean exist = esManager.isIndexExist(meta.getIndexName());
            if (!exist) {
                // There are eight fields, all keyword except infodate_date, which is a date. Its
                // _date suffix gives it the yyyy-MM-dd HH:mm:ss format in addIndexAndType.
                List<Record> fieldList = new ArrayList<>();
                Record field1 = new Record();
                field1.put("field", "id_keyword");
                field1.put("type", "keyword");
                fieldList.add(field1);
                Record field2 = new Record();
                field2.put("field", "month_keyword");
                field2.put("type", "keyword");
                fieldList.add(field2);
                
                Record field3 = new Record();
                field3.put("field", "year_keyword");
                field3.put("type", "keyword");
                fieldList.add(field3);
                
                Record field4 = new Record();
                field4.put("field", "dsguid_keyword");
                field4.put("type", "keyword");
                fieldList.add(field4);
                
                Record field5 = new Record();
                field5.put("field", "tablename_keyword");
                field5.put("type", "keyword");
                fieldList.add(field5);
                
                Record field6 = new Record();
                field6.put("field", "opcode_keyword");
                field6.put("type", "keyword");
                fieldList.add(field6);
                Record field7 = new Record();
                field7.put("field", "infodate_date");
                field7.put("type", "date");
                fieldList.add(field7);
                
                
                Record field8 = new Record();
                field8.put("field", "day_keyword");
                field8.put("type", "keyword");
                fieldList.add(field8);
                // The type name is the index name plus "list", the same name batchCommit passes.
                // The index is created with 1 shard and 3 replicas.
                esManager.addIndexAndType(meta.getIndexName(), meta.getIndexName()+"list", fieldList, 1, 3);
            }
            // 存在CONSUMERTYPE变量时开启定时提交线程
            if (Arrays.asList(getTrans().listVariables()).contains("CONSUMERTYPE")) {
                // The anonymous commit flushes the buffer through batchCommit. If that fails, it
                // marks an error, stops the transformation, ends output and disposes the step.
                Thread thread = new Thread(new DBIntervalCommitThread(meta.getCommitInterval())
                {
                    @Override
                    public boolean commit() {
                        boolean result = true;
                        try {
                            EpointCdcToES.this.batchCommit();
                        }
                        catch (Exception e) {
                            result = false;
                            EpointCdcToES.this.setErrors(1);
                            EpointCdcToES.this.stopAll();
                            EpointCdcToES.this.setOutputDone();
                            EpointCdcToES.this.dispose(smi, sdi);
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                thread.start();
            }
        }

        try {
            // Field positions are looked up again for every row. When a name appears more than
            // once, the last occurrence wins.
            String[] fieldNames = getInputRowMeta().getFieldNames();
            int opcodeIndex = -1;
            int tableNameIndex = -1;
            int infoDateIndex = -1;
            for (int i = 0; i < fieldNames.length; i++) {
                if ("opcode".equals(fieldNames[i])) {
                    opcodeIndex = i;
                }
                else if ("tablename".equals(fieldNames[i])) {
                    tableNameIndex = i;
                }
                else if ("timestamp".equals(fieldNames[i])) {
                    infoDateIndex = i;
                }
            }
            // A row that lacks opcode or tablename ends the step with an error.
            if (opcodeIndex >= 0 && tableNameIndex >= 0) {
                // The timestamp text is parsed once and then reformatted as day, month, year and
                // full date-time strings.
                Date infodate = EpointDateUtil.convertString2Date(r[infoDateIndex].toString());

                // 插入数据到索引库
                Map<String, Object> logdata = new HashedMap();
                // Each row gets a random UUID as its id, so every row becomes a new document and a
                // replayed row is added again rather than overwritten.
                logdata.put("id_keyword",UUID.randomUUID().toString());
                logdata.put("opcode_keyword",r[opcodeIndex]);
                logdata.put("tablename_keyword",r[tableNameIndex]);
                logdata.put("dsguid_keyword",meta.getDsguid());
                logdata.put("month_keyword",EpointDateUtil.convertDate2String(infodate,"yyyy-MM"));
                logdata.put("year_keyword",EpointDateUtil.convertDate2String(infodate,"yyyy"));
                logdata.put("day_keyword",EpointDateUtil.convertDate2String(infodate,"yyyy-MM-dd"));
                logdata.put("infodate_date",EpointDateUtil.convertDate2String(infodate,"yyyy-MM-dd HH:mm:ss"));
                // Rows are buffered under the step's monitor, which batchCommit holds while it
                // writes, so a row waits for a running commit and is neither lost nor sent twice.
                synchronized (this) {
                    data.dataList.add(logdata);
                    data.outputDatas.add(r);
                    data.totalCount++;
                    // A commit runs when the count reaches a multiple of the commit size. With
                    // size 500 it runs at the 500th buffered row, and batchCommit then resets the
                    // count to 0.
                    if (data.totalCount > 0 && data.totalCount % meta.getCommitSize() == 0) {
                        batchCommit();
                    }
                }
            }
            else {
                throw new KettleException("\u672a\u68c0\u6d4b\u5230\u64cd\u4f5c\u5b57\u6bb5opcode\u6216\u8868\u540d\u5b57\u6bb5tablename\uff0c\u6d41\u7a0b\u7ec8\u6b62");
            }

        }
        catch (Exception e) {
            // Any failure, including one thrown by batchCommit, logs the error, stops the
            // transformation and ends this step.
            logError(BaseMessages.getString(PKG, "BtxaWartermark.Log.ErrorInStep"), e);
            setErrors(1);
            stopAll();
            setOutputDone(); // signal end to receiver(s)
            return false;
        }

        return true;
    }

    /**
     * Documents are written before the rows are passed on, so a row reaches the next step only
     * after its bulk write has succeeded. If addDocument throws, both buffers keep their entries.
     */
    public synchronized void batchCommit() throws KettleStepException {
        if (data.outputDatas != null && data.outputDatas.size() > 0 && data.dataList != null && data.dataList.size() > 0) {
            esManager.addDocument(meta.getIndexName(),  meta.getIndexName()+"list", data.dataList);
            for (int i = 0; i < data.outputDatas.size(); i++) {
                // Each buffered row is sent with a clone of the input row metadata.
                putRow(getInputRowMeta().clone(), data.outputDatas.get(i));
            }
            data.dataList.clear();
            data.outputDatas.clear();
            
            data.totalCount = 0L;
        }
    }
}
