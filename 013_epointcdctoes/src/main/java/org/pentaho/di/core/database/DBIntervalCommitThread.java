package org.pentaho.di.core.database;

/**
 * Calls commit() once per interval until commit() returns false.
 */
public abstract class DBIntervalCommitThread implements Runnable {

    /**
     * Seconds between two commits.
     */
    private final int interval;

    public DBIntervalCommitThread(int interval) {
        this.interval = interval;
    }

    public abstract boolean commit();

    @Override
    public void run() {
        try {
            do {
                Thread.sleep(interval * 1000L);
            }
            while (commit());
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
