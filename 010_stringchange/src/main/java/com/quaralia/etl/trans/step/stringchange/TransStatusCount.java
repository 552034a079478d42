/*
 * Carries one batch statistics record: the job and transformation ids and names, the node IP, the
 * batch id and count, the source and target unit ids, the date and the status. It has only plain
 * getters and setters, with no checks or defaults, so any field not set stays null, or zero for
 * total and batchid.
 */
package com.quaralia.etl.trans.step.stringchange;

import java.util.Date;

/**
 * 交换批次统计表 实体类
 */
public class TransStatusCount {

    /**
     * 统计信息主键
     */
    private String rowguid;

    /**
     * 交换任务标识
     */
    private String jobid;

    /**
     * 交换任务名称
     */
    private String jobname;
    
    /**
     * 转换标识
     */
    private String transid;
    
    /**
     * 转换名称
     */
    private String transname;
    
    /**
     * 节点IP
     */
    private String nodeip;

    /**
     * 交换的批次数量
     */
    private int total;

    /**
     * 交换批次号
     */
    private long batchid;

    /**
     * 来源委办局标识
     */
    private String fromouguid;
    
    /**
     * 目标委办局标识
     */
    private String targetouguid;

    /**
     * 交换日期
     */
    private Date countdate;

    /**
     * 批次状态，0为交换中，1为交换完成，2为交换失败
     */
    private String status;

    /**
     * The setters store values exactly as given; null, empty or duplicate values are not rejected.
     */
    public String getRowguid() {
        return rowguid;
    }

    public void setRowguid(String rowguid) {
        this.rowguid = rowguid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }
    
    public String getJobname() {
        return jobname;
    }
    
    public void setJobname(String jobname) {
        this.jobname = jobname;
    }
    
    public String getTransid() {
        return transid;
    }
    
    public void setTransid(String transid) {
        this.transid = transid;
    }
    
    public String getTransname() {
        return transname;
    }
    
    public void setTransname(String transname) {
        this.transname = transname;
    }
    
    public String getNodeip() {
        return nodeip;
    }
    
    public void setNodeip(String nodeip) {
        this.nodeip = nodeip;
    }
    
    /**
     * total is an int while batchid is a long, so batch ids beyond the int range fit, but the
     * count is limited to int.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getBatchid() {
        return batchid;
    }

    public void setBatchid(long batchid) {
        this.batchid = batchid;
    }

    public String getFromouguid() {
        return fromouguid;
    }

    public void setFromouguid(String fromouguid) {
        this.fromouguid = fromouguid;
    }
    
    public String getTargetouguid() {
        return targetouguid;
    }
    
    public void setTargetouguid(String targetouguid) {
        this.targetouguid = targetouguid;
    }
    
    public Date getCountdate() {
        return countdate;
    }

    /**
     * The field keeps the caller's Date object itself, so later changes to that Date show through
     * getCountdate.
     */
    public void setCountdate(Date countdate) {
        this.countdate = countdate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is text, not a TransStatusCodes constant. Its values 0, 1 and 2 line up with the
     * status numbers of INPROGRESS, EXCHANGED and FAILED, and a caller must convert between them.
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
