/*
 * Lists four operation kinds, each with an int type from 0 to 3 and a Chinese label that serves as
 * its code. The type doubles as the index into the parallel description array, and looking up a
 * constant by its label falls back to KONG when nothing matches.
 */
package com.quaralia.etl.trans.step.transstatuslog;

public enum OperateTypeCodes {

	/**
	 * 新增、修改、删除、无
	 */
	INSERT(0, "新增"), 
	UPDATE(1, "修改"), 
	DELETE(2, "删除"),
	KONG(3, "无");

	private static Class<?> PKG = OperateTypeCodes.class;

	public static final String[] operateTypeDescriptions = new String[] {
			"新增",
			"修改",
			"删除",
			"无"
	};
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

	public String getDescription() {
		// This works only because each type equals its position in operateTypeDescriptions; for
		// example, DELETE has type 2 and so gets the third entry.
		return operateTypeDescriptions[type];
	}

	/**
	 * Compares the given string with each constant's label in declaration order, so a null or
	 * unknown label returns KONG rather than null.
	 */
	public static OperateTypeCodes getOperateTypeForCode(String operateTypeCode) {
		for (OperateTypeCodes operateType : values()) {
			if (operateType.getCode().equals(operateTypeCode)) {
				return operateType;
			}
		}
		return KONG; // If nothing is found, fall back to "KONG"
	}

	/**
	 * True when this type is at or below the filter's type, so a KONG filter (3) admits all four
	 * constants and an INSERT filter (0) admits only INSERT.
	 */
	public boolean isVisible(OperateTypeCodes filterOperateType) {
		return getType() <= filterOperateType.getType();
	}
	
	public boolean isInsert() {
		return this.type == INSERT.type;
	}
	
	public boolean isUpdate() {
		return this.type == UPDATE.type;
	}
	
	public boolean isDelete() {
		return this.type == DELETE.type;
	}
	
	public boolean isKong() {
		return this.type == KONG.type;
	}

	public static String[] getOperateTypeDescriptions() {
		return operateTypeDescriptions;
	}

	/**
	 * Builds a new array of the labels in declaration order, whereas getOperateTypeDescriptions
	 * returns the shared static array itself.
	 */
	public static String[] logOperateTypeCodes() {
		String[] operateTypeCodes = new String[values().length];
		for (int i = 0; i < operateTypeCodes.length; i++) {
			operateTypeCodes[i] = values()[i].getCode();
		}
		return operateTypeCodes;
	}

}
