/*
 * Holds one count record as twelve fields, each with a getter and setter that do no checks, so
 * null or any other value is stored and returned exactly as given.
 */
package com.quaralia.etl.trans.step.transstatuslog;

import java.util.Date;

public class TransStatusCount {

    private String rowguid;
    private String jobid;
    private String jobname;
    private String transid;
    private String transname;
    private String nodeip;
    /**
     * An int, unlike the long counters in TransStatusLogData, so any count copied in from there
     * must fit in the int range.
     */
    private int total;
    /**
     * Numeric, whereas the job batch number that names TransStatusLog's log folders is a string.
     */
    private long batchid;
    private String fromouguid;
    private String targetouguid;
    /**
     * A mutable Date kept by reference: the setter stores the caller's object and the getter
     * returns that same object, so later changes made through either side show through.
     */
    private Date countdate;
    /**
     * A free string with no value enforced here, while TransStatusLogData keeps its mode in the
     * "0", "1" or "2" form.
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
