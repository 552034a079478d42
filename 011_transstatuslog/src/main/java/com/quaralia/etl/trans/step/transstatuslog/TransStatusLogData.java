/*
 * Holds the state each TransStatusLog copy keeps between processRow calls and into dispose: field
 * indexes, mode, counters and error limit. Counters start at zero and the mode at "1".
 */
package com.quaralia.etl.trans.step.transstatuslog;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class TransStatusLogData extends BaseStepData implements StepDataInterface {

    /**
     * Input indexes of the examined fields, with -1 for names absent from the input; fieldnr holds
     * its length.
     */
    public int[] fieldnrs;
    public int fieldnr;
    public TransStatusCodes transStatusCodes;
    public OperateTypeCodes operateTypeCodes;
    public List<TransStatus> statusList;
    public List<TransStatus> failStatusList;

    public String status = "1"; // 默认成功状态

    /**
     * 操作详情
     */
    public long totalCount = 0; //总条数
    public double totalLength = 0;  //总长度 KB
    public long addCount; // 新增条数
    public long updateCount; // 更新条数
    public long deleteCount; // 删除条数
    public long errorCount; // 失败条数

    /**
     * Set on the first row from the errorMaxSize property, or 1000 when that property is blank.
     */
    public int errorMaxSize; // 失败次数上限

    /**
     * Stays -1 when the input has no operation-type field, and every row is then counted as an
     * insert.
     */
    public int operateIndex = -1; // 操作类型字段索引 I/C/U/D

    public boolean isErrorBreak; // 是否设置错误次数检测控制

    public TransStatusLogData() {
        super();
        this.statusList = new ArrayList<TransStatus>();
        this.failStatusList = new ArrayList<TransStatus>();
    }

}
