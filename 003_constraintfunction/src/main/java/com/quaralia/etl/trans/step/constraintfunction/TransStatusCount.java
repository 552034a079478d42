package com.quaralia.etl.trans.step.constraintfunction;

import java.util.Date;

/**
 * Plain holder for one count record of a job and transformation batch. Setters store values
 * without checks, and no field is required.
 */
public class TransStatusCount {
    private String rowguid;
    private String jobid;
    private String jobname;
    private String transid;
    private String transname;
    private String nodeip;
    /**
     * Starts at 0 until set.
     */
    private int total;
    /**
     * Starts at 0 until set.
     */
    private long batchid;
    private String fromouguid;
    private String targetouguid;
    /**
     * The setter stores the given Date reference itself, so later changes to that object show
     * through this getter.
     */
    private Date countdate;
    /**
     * Free text, not checked against TransStatusCodes in this class.
     */
    private String status;

    /**
     * @return the rowguid
     */
    public String getRowguid() {
        return rowguid;
    }

    /**
     * @param rowguid
     *            the rowguid to set
     */
    public void setRowguid(String rowguid) {
        this.rowguid = rowguid;
    }

    /**
     * @return the jobid
     */
    public String getJobid() {
        return jobid;
    }

    /**
     * @param jobid
     *            the jobid to set
     */
    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    /**
     * @return the jobname
     */
    public String getJobname() {
        return jobname;
    }

    /**
     * @param jobname
     *            the jobname to set
     */
    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    /**
     * @return the transid
     */
    public String getTransid() {
        return transid;
    }

    /**
     * @param transid
     *            the transid to set
     */
    public void setTransid(String transid) {
        this.transid = transid;
    }

    /**
     * @return the transname
     */
    public String getTransname() {
        return transname;
    }

    /**
     * @param transname
     *            the transname to set
     */
    public void setTransname(String transname) {
        this.transname = transname;
    }

    /**
     * @return the nodeip
     */
    public String getNodeip() {
        return nodeip;
    }

    /**
     * @param nodeip
     *            the nodeip to set
     */
    public void setNodeip(String nodeip) {
        this.nodeip = nodeip;
    }

    /**
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param total
     *            the total to set
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * @return the batchid
     */
    public long getBatchid() {
        return batchid;
    }

    /**
     * @param batchid
     *            the batchid to set
     */
    public void setBatchid(long batchid) {
        this.batchid = batchid;
    }

    /**
     * @return the fromouguid
     */
    public String getFromouguid() {
        return fromouguid;
    }

    /**
     * @param fromouguid
     *            the fromouguid to set
     */
    public void setFromouguid(String fromouguid) {
        this.fromouguid = fromouguid;
    }

    /**
     * @return the targetouguid
     */
    public String getTargetouguid() {
        return targetouguid;
    }

    /**
     * @param targetouguid
     *            the targetouguid to set
     */
    public void setTargetouguid(String targetouguid) {
        this.targetouguid = targetouguid;
    }

    /**
     * @return the countdate
     */
    public Date getCountdate() {
        return countdate;
    }

    /**
     * @param countdate
     *            the countdate to set
     */
    public void setCountdate(Date countdate) {
        this.countdate = countdate;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
