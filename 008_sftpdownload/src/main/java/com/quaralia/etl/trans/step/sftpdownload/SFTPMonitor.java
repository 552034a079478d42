/*
 * Adds up the bytes a JSch SFTP transfer reports and, when a download ends, publishes the total to
 * the shared FileLogData.size.
 */
package com.quaralia.etl.trans.step.sftpdownload;

import com.jcraft.jsch.SftpProgressMonitor;

public class SFTPMonitor implements SftpProgressMonitor {

    private long total = 0;

    private int op;

    long size = 0;

    public void init(int op, String src, String dest, long max) {
        this.op = op;
    }

    public boolean count(long count) {
        this.total += count;
        // A false return asks JSch to cancel the transfer, so a zero-byte chunk stops it.
        if (count > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public void end() {
        // only record the transferred size for downloads
        if (SftpProgressMonitor.GET == this.op) {
            FileLogData.size = this.total;
        }
    }
}
