/*
 * Plain holder for one count record: identifiers, names, a total, a batch number, a date and a
 * status, exposed through matching getters and setters without any checks.
 */
package com.quaralia.etl.trans.step.regularexpression;

import java.util.Date;

public class TransStatusCount {

    /**
     * Each String field stays null until its setter is called.
     */
    private String rowguid;
    
    private String jobid;

    private String jobname;
    
    // 转换id
    private String transid;

    // 转换名称
    private String transname;
    
    private String nodeip;
    
    /**
     * An int, so values above Integer.MAX_VALUE cannot be stored. It defaults to 0 when never set.
     */
    private int total;
    
    /**
     * A long that defaults to 0 when never set, so an unset batch cannot be told apart from batch
     * 0.
     */
    private long batchid;
    
    private String fromouguid;
    
    private String targetouguid;
    
    /**
     * A mutable Date held by reference.
     */
    private Date countdate;
    
    /**
     * A free-form String with no link to TransStatusCodes in this class, so any text is accepted.
     */
    private String status;

    
    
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
     * Stores the caller's Date object itself, not a copy, so later changes to that object show
     * through getCountdate.
     */
    public void setCountdate(Date countdate) {
        this.countdate = countdate;
    }

    
    public String getStatus() {
        return status;
    }

    
    public void setStatus(String status) {
        this.status = status;
    }

}
