/*
 * Per-copy working state for the step. RelevanceRepair fills fieldnrs and fieldnr on the first row
 * and reads them on every row. The constructor gives the status, list and counter fields their
 * starting values.
 */
package com.quaralia.etl.trans.step.relevancerepair;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

/**
 * 步骤数据存储类
 */
public class TransStatusLogData extends BaseStepData implements StepDataInterface {
    /**
     * 处理字段在输入记录集中的位置序号
     */
    public int[] fieldnrs;
    /**
     * Length of fieldnrs, set together with it on the first row; it bounds the loop over the
     * chosen columns.
     */
    public int fieldnr;

    /**
     * 交换状态取值
     */
    public TransStatusCodes transStatusCodes;
    /**
     * 操作类型取值
     */
    public OperateTypeCodes operateTypeCodes;

    /**
     * 交换信息集合
     */
    public List<TransStatus> statusList;

    /**
     * 失败的交换信息集合
     */
    public List<TransStatus> failStatusList;

    /**
     * 交换状态统计
     */
    public TransStatusCount count;

    /**
     * status 默认值
     */
    public String status;

    /**
     * 新增行数
     */
    public int addCount;

    /**
     * 修改行数
     */
    public int updateCount;

    /**
     * 删除行数
     */
    public int deleteCount;

    /**
     * 操作类型所在列的序号
     */
    public int operateIndex;

    /**
     * Starts with status "1", empty lists ready for adding without null checks, zero counters, and
     * operateIndex at -1 as a not-yet-found position.
     */
    public TransStatusLogData() {
        super();
        status = "1";
        statusList = new ArrayList<TransStatus>();
        failStatusList = new ArrayList<TransStatus>();
        addCount = 0;
        updateCount = 0;
        deleteCount = 0;
        operateIndex = -1;
    }
}
