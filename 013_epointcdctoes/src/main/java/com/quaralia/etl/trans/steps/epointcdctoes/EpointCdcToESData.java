package com.quaralia.etl.trans.steps.epointcdctoes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.trans.step.BaseStepData;
import org.pentaho.di.trans.step.StepDataInterface;

public class EpointCdcToESData extends BaseStepData implements StepDataInterface
{
    public RowMetaInterface outputRowMeta;
    public int[] fieldnrs;
    public int[] masknrs;
    /**
     * Counts the rows buffered since the last commit; batchCommit resets it to 0.
     */
    public long totalCount; // 保存时计数用
    /**
     * Entry i of outputDatas and entry i of dataList come from the same input row. Both lists are
     * cleared together.
     */
    List<Object[]> outputDatas = new ArrayList<>();
    List<Map<String, Object>> dataList = new ArrayList<>();
}
