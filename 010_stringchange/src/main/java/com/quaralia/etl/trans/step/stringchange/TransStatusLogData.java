/*
 * Per-copy working data for the step, kept across processRow calls. StringChange fills and reads
 * fieldnrs and fieldnr on the first row. The other fields hold status lists, per-operation
 * counters, a batch record and an operate-type field index.
 */
package com.quaralia.etl.trans.step.stringchange;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

/**
 * 交换日志 步骤数据
 */
public class TransStatusLogData extends BaseStepData implements StepDataInterface
{

    /**
     * fieldnrs 字段索引
     */
    public int[] fieldnrs;

    /**
     * Set together with fieldnrs to its length, and used as the loop bound when rows are scanned.
     */
    public int fieldnr;

    /**
     * 交换状态常量
     */
    public TransStatusCodes transStatusCodes;

    /**
     * 操作类型代码常量
     */
    public OperateTypeCodes operateTypeCodes;

    /**
     * 交换状态信息日志记录 实体集合
     */
    public List<TransStatus> statusList;

    /**
     * 交换失败状态信息日志记录 实体集合
     */
    public List<TransStatus> failStatusList;

    /**
     * 交换批次统计 实体
     */
    public TransStatusCount count;

    /**
     * 交换状态
     */
    public String status = "1";

    /**
     * 新增的记录数
     */
    public int addCount;

    /**
     * 修改的记录数
     */
    public int updateCount;

    /**
     * 删除的记录数
     */
    public int deleteCount;

    /**
     * 交换记录中操作类型的字段索引
     */
    public int operateIndex;

    /**
     * Starts with empty lists and zero counters, and sets operateIndex to -1 so that no field
     * position is selected yet.
     */
    public TransStatusLogData()
    {
        super();
        statusList = new ArrayList<TransStatus>();
        failStatusList = new ArrayList<TransStatus>();
        addCount = 0;
        updateCount = 0;
        deleteCount = 0;
        operateIndex = -1;
    }
}
