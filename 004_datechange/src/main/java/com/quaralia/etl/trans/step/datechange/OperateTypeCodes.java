/*
 * Defines four operate types, each with an index and a display code equal to the entry of
 * operateTypeDescriptions at that index. getOperateTypeForCode maps a code back to a constant, and
 * isVisible treats the index as an order.
 */
package com.quaralia.etl.trans.step.datechange;

public enum OperateTypeCodes {
    INSERT(0, "新增"), UPDATE(1, "修改"), DELETE(2, "删除"), KONG(3, "无");
    private static Class<?> PKG = OperateTypeCodes.class; // for i18n purposes

    public static final String[] operateTypeDescriptions = { "新增", "修改", "删除", "无" };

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
        // type is used as an array index, so it must stay within the description array.
        return operateTypeDescriptions[type];
    }

    /**
     * A null or unknown code returns KONG; codes are compared exactly.
     */
    public static OperateTypeCodes getOperateTypeForCode(String code) {
        for (OperateTypeCodes operateType : OperateTypeCodes.values()) {
            if (operateType.getCode().equals(code)) {
                return operateType;
            }
        }
        // fall back if nothing matched
        return OperateTypeCodes.KONG;
    }

    /**
     * True when this type's index is at most the filter's; for example UPDATE is visible under
     * DELETE but not under INSERT.
     */
    public boolean isVisible(OperateTypeCodes filterOperateType) {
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

    public static String[] getOperateTypeDescriptions() {
        return operateTypeDescriptions;
    }

    public static String[] logOperateTypeCodes() {
        String[] codes = new String[OperateTypeCodes.values().length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = OperateTypeCodes.values()[i].getCode();
        }
        return codes;
    }

}
