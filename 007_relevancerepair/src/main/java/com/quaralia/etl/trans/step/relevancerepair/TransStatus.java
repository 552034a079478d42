package com.quaralia.etl.trans.step.relevancerepair;

/**
 * 交换信息实体：TransStatusLogData 的 statusList 与 failStatusList 按条收集它，步骤本身不读写其字段。
 */
public class TransStatus {
}
