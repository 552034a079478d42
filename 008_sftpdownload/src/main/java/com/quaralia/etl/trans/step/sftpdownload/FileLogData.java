/*
 * Holds per-run counters of added, updated, deleted and failed items, with their total lengths,
 * plus one transferred size shared across all instances.
 */
package com.quaralia.etl.trans.step.sftpdownload;

public class FileLogData {
    public long addCount;

    public long updateCount;

    public long deleteCount;

    public double totalLength;

    public long errorAddCount;

    public long errorUpdateCount;

    public double errorTotalLength;

    public static long size;

    public FileLogData() {
        addCount = 0;
        updateCount = 0;
        deleteCount = 0;
        totalLength = 0;

        errorAddCount = 0;
        errorUpdateCount = 0;
        errorTotalLength = 0;

        // Because size is static, constructing any instance clears the value that SFTPMonitor.end
        // last stored.
        size = 0;
    }
}
