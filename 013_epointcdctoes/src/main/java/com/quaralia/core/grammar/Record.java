/*
 * A plain HashMap from field names to values, adding no behaviour.
 */
package com.quaralia.core.grammar;

import java.util.HashMap;

/**
 * 记录：字段名到值的映射，如索引字段设置 field、type
 */
public class Record extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
