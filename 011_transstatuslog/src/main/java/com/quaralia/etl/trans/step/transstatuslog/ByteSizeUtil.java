package com.quaralia.etl.trans.step.transstatuslog;

import java.nio.charset.StandardCharsets;

/**
 * 计算一行数据的字节数
 */
public class ByteSizeUtil {

    /**
     * The bytes of the row's values: a byte array as it is, any other value as its text in UTF-8;
     * a null counts nothing.
     */
    public static long getByteSize(Object[] row) {
        long size = 0;
        for (Object value : row) {
            if (value instanceof byte[]) {
                size += ((byte[]) value).length;
            }
            else if (value != null) {
                size += String.valueOf(value).getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return size;
    }
}
