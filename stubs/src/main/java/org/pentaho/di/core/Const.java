/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Const {
    public static final String CR = System.getProperty("line.separator");

    public static String NVL(String value, String ifNull) {
        return value == null ? ifNull : value;
    }

    public static int toInt(String text, int ifNotNumber) {
        try {
            // Trims the text before parsing, so " 500 " gives 500. Kettle's own Const.toInt parses
            // the text untrimmed, so there surrounding spaces fall back to the default.
            return Integer.parseInt(text.trim());
        }
        catch (Exception e) {
            return ifNotNumber;
        }
    }

    public static String getStackTracker(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
