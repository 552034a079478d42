/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.util;

public class Utils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
