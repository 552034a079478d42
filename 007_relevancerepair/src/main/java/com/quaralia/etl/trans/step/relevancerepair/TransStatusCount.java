/*
 * Holds one status count record: which job and transformation ran, on which node, how many records
 * in which batch, between which source and target units, when the count was taken, and with what
 * status. It is a plain bean filled and read through its setters and getters.
 */
package com.quaralia.etl.trans.step.relevancerepair;

import java.util.Date;

/**
 * Description: 表交换状态实体对象
 */
public class TransStatusCount {

	private String rowguid; // rowguid

	private String jobid; // 作业ID

	private String jobname; // 作业名称

	private String transid; // 转换ID

	private String transname; // 转换名称

	private String nodeip; // 执行对象IP地址

	/**
	 * Record count as an int.
	 */
	private int total; // 总记录数

	/**
	 * Batch identifier held as a long.
	 */
	private long batchid; // 批次ID

	private String fromouguid; // 来源单位rowguid

	private String targetouguid; // 目标单位rowguid

	private Date countdate; // 统计时间

	/**
	 * Free text; nothing here checks it against TransStatusCodes.
	 */
	private String status;

	/**
	 * Leaves every field null or zero until the setters fill it.
	 */
	public TransStatusCount() {
	}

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
