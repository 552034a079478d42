/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.logging;

/** Prints each message with its level and subject; the level comes from the LOGLEVEL system property. */
public class LogChannel {
    public static final int ERROR = 1;

    public static final int BASIC = 3;

    public static final int DETAILED = 4;

    public static final int DEBUG = 5;

    private final String subject;

    private final int level;

    public LogChannel(String subject) {
        this.subject = subject;
        String name = System.getProperty("LOGLEVEL", "BASIC").toUpperCase();
        this.level = "DEBUG".equals(name) ? DEBUG : "DETAILED".equals(name) ? DETAILED : "ERROR".equals(name) ? ERROR : BASIC;
    }

    public boolean isDetailed() {
        return level >= DETAILED;
    }

    public boolean isDebug() {
        return level >= DEBUG;
    }

    public void log(int messageLevel, String message, Throwable e) {
        if (messageLevel > level) {
            return;
        }
        String name = messageLevel == ERROR ? "ERROR" : messageLevel == BASIC ? "BASIC" : messageLevel == DETAILED ? "DETAILED" : "DEBUG";
        (messageLevel == ERROR ? System.err : System.out).println(name + " [" + subject + "] " + message);
        if (e != null) {
            e.printStackTrace();
        }
    }
}
