package com.quaralia.etl.trans.step.relevancerepair;

/**
 * Description: 操作类型
 */
public enum OperateTypeCodes {

	INSERT(0, "新增"), UPDATE(1, "修改"), DELETE(2, "删除"), KONG(3, "无");

	private static Class<?> PKG = OperateTypeCodes.class;

	public static final String[] operateTypeDescriptions = { "新增", "修改", "删除", "无" };

	private int type;

	private String code;

	OperateTypeCodes(int type, String code) {
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return The textual description of the operate type
	 */
	public String getDescription() {
		// Indexes the description array by type, so types must stay 0 to 3 and follow the array's
		// order.
		return operateTypeDescriptions[type];
	}

	public static OperateTypeCodes getOperateTypeForCode(String code) {
		for (OperateTypeCodes operateType : values()) {
			if (operateType.getCode().equals(code)) {
				return operateType;
			}
		}
		// A null or unmatched code falls back to KONG rather than failing.
		return KONG;
	}

	/**
	 * An operateType is visible if it applies to the specified filter
	 *
	 * @param filterOperateType
	 * @return true if the operate type belongs to the specified filter
	 */
	public boolean isVisible(OperateTypeCodes filterOperateType) {
		// Relies on the numeric order of types; for example, UPDATE (1) is visible under a DELETE
		// (2) filter but not under INSERT (0), and KONG includes all.
		return this.getType() <= filterOperateType.getType();
	}

	public boolean isInsert() {
		return type == INSERT.type;
	}

	public boolean isUpdate() {
		return type == UPDATE.type;
	}

	public boolean isDelete() {
		return type == DELETE.type;
	}

	public boolean isKong() {
		return type == KONG.type;
	}

	/**
	 * @return The textual description of all operate types
	 */
	public static String[] getOperateTypeDescriptions() {
		return operateTypeDescriptions;
	}

	public static String[] logOperateTypeCodes() {
		String[] codes = new String[values().length];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = values()[i].getCode();
		}
		return codes;
	}

}
