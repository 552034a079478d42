/*
 * Holds one count record in twelve plain fields, each with a getter and setter, with no logic or
 * checks between them. Values go in and come out exactly as set.
 */
package com.quaralia.etl.trans.step.datechange;

import java.util.Date;

/**
 * 实体类
 */
public class TransStatusCount {

	private String rowguid;
	private String jobid;
	private String jobname;
	private String transid;
	private String transname;
	private String nodeip;
	/**
	 * total and batchid start at 0 and the other fields at null until they are set.
	 */
	private int total;
	private long batchid;
	private String fromouguid;
	private String targetouguid;
	private Date countdate;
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

	/**
	 * Returns the stored Date object itself, and setCountdate keeps the caller's object, so
	 * changing that Date later changes this record.
	 */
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
