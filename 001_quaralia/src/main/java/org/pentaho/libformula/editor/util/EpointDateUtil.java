package org.pentaho.libformula.editor.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转工具类
 */
public class EpointDateUtil {

    /**
     * The forms tried in order; the last is the text of a java.util.Date.
     */
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd",
        "EEE MMM dd HH:mm:ss zzz yyyy" };

    /**
     * The date of the first form that reads the whole text, or of a java.sql.Timestamp's text
     * (fractional seconds after the seconds); null when none fits.
     */
    public static Date convertString2Date(String text) {
        if (StringAsUtil.isBlank(text)) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text.trim(), position);
            if (date != null && position.getIndex() == text.trim().length()) {
                return date;
            }
        }
        if (text.trim().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{1,9}")) {
            return Timestamp.valueOf(text.trim());
        }
        return null;
    }

    public static String convertDate2String(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
