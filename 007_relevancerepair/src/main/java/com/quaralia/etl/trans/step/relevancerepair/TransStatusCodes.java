package com.quaralia.etl.trans.step.relevancerepair;

/**
 * Description: 交换状态
 */
public enum TransStatusCodes {

	INPROGRESS(0, "交换中"), EXCHANGED(1, "已交换"), FAILED(2, "交换失败");

	private static Class<?> PKG = TransStatusCodes.class;

	public static final String[] transStatusDescriptions = { "交换中", "已交换", "交换失败" };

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

	/**
	 * @return The textual description of the trans status
	 */
	public String getDescription() {
		// Indexes the description array by status, so statuses must stay 0 to 2 and follow the
		// array's order.
		return transStatusDescriptions[status];
	}

	public static TransStatusCodes getTransStatusForCode(String code) {
		for (TransStatusCodes transStatus : values()) {
			if (transStatus.getCode().equals(code)) {
				return transStatus;
			}
		}
		// A null or unmatched code falls back to INPROGRESS rather than failing.
		return INPROGRESS;
	}

	/**
	 * A trans status is visible if it applies to the specified filter
	 *
	 * @param filterTransStatus
	 * @return true if the transaction status belongs to the specified status filter
	 */
	public boolean isVisible(TransStatusCodes filterTransStatus) {
		// Relies on the numeric order of statuses; for example, EXCHANGED (1) is visible under a
		// FAILED (2) filter but not under INPROGRESS (0).
		return this.getStatus() <= filterTransStatus.getStatus();
	}

	public boolean isInprogress() {
		return status == INPROGRESS.status;
	}

	public boolean isExchanged() {
		return status == EXCHANGED.status;
	}

	public boolean isFailed() {
		return status == FAILED.status;
	}

	/**
	 * @return The textual description of all trans statuses
	 */
	public static String[] getTransStatusDescriptions() {
		return transStatusDescriptions;
	}

	public static String[] logTransStatusCodes() {
		String[] codes = new String[values().length];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = values()[i].getCode();
		}
		return codes;
	}

}
