/*
 * Counts added, updated and deleted files, successes and errors apart, with their total lengths
 * for logging.
 */
package com.quaralia.etl.trans.step.sftpsync;

/**
 * 用于日志存证
 * 
 *
 */
public class FileLogData
{

    public long addCount = 0;
    public long updateCount = 0;
    public long deleteCount = 0;

    public double totalLength = 0;

    public long errorAddCount = 0;
    public long errorUpdateCount = 0;
    public long errorDeleteCount = 0;

    public double errorTotalLength = 0;

    public static long size = 0;

    public FileLogData() {
        // Size is static and shared, so each new instance clears the last download size.
        size = 0;
    }

}
