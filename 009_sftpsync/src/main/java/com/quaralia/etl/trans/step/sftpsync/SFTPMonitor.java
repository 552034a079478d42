/*
 * Sums bytes reported by a JSch transfer and, after a download ends, stores that sum in the shared
 * static FileLogData.size.
 */
package com.quaralia.etl.trans.step.sftpsync;

import com.jcraft.jsch.SftpProgressMonitor;

public class SFTPMonitor implements SftpProgressMonitor
{

    private long total = 0;

    private int op;

    long size = 0;

    @Override
    public void init(int op, String src, String dest, long max) {

        this.op = op;

    }

    //上传或下载进行中，返回true继续，返回false中止
    @Override
    public boolean count(long count) {
        total += count;
        // A zero count makes this return false, which tells JSch to stop the transfer.
        if (count > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void end() {
        //如果是下载,设置日志中保存的全局size参数
        if (SftpProgressMonitor.GET == op)
        {
            FileLogData.size = total;
        }
    }

}
