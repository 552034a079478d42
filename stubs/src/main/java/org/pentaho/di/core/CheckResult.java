/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core;

public class CheckResult implements CheckResultInterface {
    public static final int TYPE_RESULT_OK = 1;

    public static final int TYPE_RESULT_WARNING = 3;

    public static final int TYPE_RESULT_ERROR = 4;

    private final int type;

    private final String text;

    public CheckResult(int type, String text, Object source) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
