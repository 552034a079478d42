/*
 * Enumerates four operation kinds, each with a numeric type and a display code, and converts
 * between them: lookup by code, description by type, and ordering checks that compare types.
 */
package com.quaralia.etl.trans.step.constraintfunction;

public enum OperateTypeCodes {
    INSERT(0, "新增"), UPDATE(1, "修改"), DELETE(2, "删除"), KONG(3, "无");

    private static Class<?> PKG = OperateTypeCodes.class;

    public static final String[] operateTypeDescriptions = new String[] {
        "新增",
        "修改",
        "删除", "无",};

    private int type;
    private String code;

    private OperateTypeCodes(int type, String code) {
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
        // Indexes the description array by type, so the types 0 to 3 must stay in step with the
        // array order.
        return operateTypeDescriptions[type];
    }

    /**
     * Returns the first constant whose code equals the argument; an unknown or null code yields
     * KONG.
     */
    public static OperateTypeCodes getOperateTypeForCode(String code) {
        for (OperateTypeCodes operateType : values()) {
            if (operateType.getCode().equals(code)) {
                return operateType;
            }
        }
        return KONG;
    }

    public boolean isVisible(OperateTypeCodes filterOperateType) {
        // True when this type is at or below the filter's, e.g. UPDATE (1) is visible under DELETE
        // (2) but not under INSERT (0).
        return this.getType() <= filterOperateType.getType();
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

    public static String[] logOperateTypeCodes() {
        String[] codes = new String[values().length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = values()[i].getCode();
        }
        return codes;
    }

}
