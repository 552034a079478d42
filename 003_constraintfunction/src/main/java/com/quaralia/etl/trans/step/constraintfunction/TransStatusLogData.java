/*
 * Holds per-step working state for the constraint step: the column indexes it resolves on the
 * first row, plus status lists, counters and code fields.
 */
package com.quaralia.etl.trans.step.constraintfunction;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class TransStatusLogData extends BaseStepData implements StepDataInterface {

    /**
     * Column indexes filled on the first row by ConstraintFunction.processRow; fieldnr holds their
     * count.
     */
    public int[] fieldnrs;

    public int fieldnr;

    public TransStatusCodes transStatusCodes;

    public OperateTypeCodes operateTypeCodes;

    public List<TransStatus> statusList;

    public List<TransStatus> failStatusList;

    public TransStatusCount count;

    public String status = "1";

    public int addCount;

    public int updateCount;

    public int deleteCount;

    public int operateIndex;

    /**
     * Starts with empty lists, zero counters and operateIndex at -1.
     */
    public TransStatusLogData() {
        super();
        statusList = new ArrayList<TransStatus>();
        failStatusList = new ArrayList<TransStatus>();
        addCount = 0;
        updateCount = 0;
        deleteCount = 0;
        operateIndex = -1;
    }
}
