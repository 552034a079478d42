/*
 * Lists three exchange states, with status numbers 0 to 2 and Chinese labels as codes. The status
 * number indexes the description array, and TransStatusLog turns the configured state into its
 * "0", "1" or "2" mode string.
 */
package com.quaralia.etl.trans.step.transstatuslog;

public enum TransStatusCodes {

	/**
	 * 交换中、已交换、交换失败
	 */
	INPROGRESS(0, "交换中"), 
	EXCHANGED(1, "已交换"), 
	FAILED(2, "交换失败");

	private static Class<?> PKG = TransStatusCodes.class;

	public static final String[] transStatusDescriptions = new String[] {
			"交换中",
			"已交换",
			"交换失败"
	};
	private int status;
	private String code;

	TransStatusCodes(int status, String code) {
		this.status = status;
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		// Relies on each status matching its array position; for example, FAILED (2) maps to the
		// third label.
		return transStatusDescriptions[status];
	}

	/**
	 * Matches by label, not by number, so an unmatched or null label yields INPROGRESS.
	 */
	public static TransStatusCodes getTransStatusForCode(String transStatusCode) {
		for (TransStatusCodes transStatus : values()) {
			if (transStatus.getCode().equals(transStatusCode)) {
				return transStatus;
			}
		}
		return INPROGRESS; // If nothing is found, fall back to "INPROGRESS"
	}

	/**
	 * True when this status is at or below the filter's status, so a FAILED filter admits all
	 * three states and an INPROGRESS filter admits only INPROGRESS.
	 */
	public boolean isVisible(TransStatusCodes filterTransStatus) {
		return getStatus() <= filterTransStatus.getStatus();
	}
	
	public boolean isInprogress() {
		return this.status == INPROGRESS.status;
	}
	
	public boolean isExchanged() {
		return this.status == EXCHANGED.status;
	}
	
	public boolean isFailed() {
		return this.status == FAILED.status;
	}

	public static String[] getTransStatusDescriptions() {
		return transStatusDescriptions;
	}

	/**
	 * Returns a fresh array of the labels in declaration order, which callers may change without
	 * touching the enum.
	 */
	public static String[] logTransStatusCodes() {
		String[] transStatusCodes = new String[values().length];
		for (int i = 0; i < transStatusCodes.length; i++) {
			transStatusCodes[i] = values()[i].getCode();
		}
		return transStatusCodes;
	}
}
