/*
 * Calls a value blank when it is null or its toString() text trims to nothing.
 */
package org.pentaho.libformula.editor.util;

/**
 * 字符串判空工具类：null，或文本为空、只含空格时为空
 */
public class StringAsUtil {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
