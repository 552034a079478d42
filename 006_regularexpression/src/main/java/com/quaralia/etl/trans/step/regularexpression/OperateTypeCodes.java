/*
 * Lists four data-exchange operation kinds, each pairing an integer type with a text code. The
 * integer does two jobs: it indexes the shared description array and it ranks kinds for isVisible
 * filtering. Each code string is the same text, in the same order, as the matching description
 * entry. getOperateTypeForCode scans values() in declaration order and falls back to KONG when
 * nothing matches.
 */
package com.quaralia.etl.trans.step.regularexpression;

/**
 * 数据交换操作类型枚举类
 * 
 * 
 */
public enum OperateTypeCodes {
    INSERT(0, "新增"),

    UPDATE(1, "修改"),

    DELETE(2, "删除"),

    KONG(3, "无");
    

    private static Class<?>            PKG                      = OperateTypeCodes.class;

    /**
     * getDescription reads this array by type, so its order must stay aligned with types 0 to 3.
     */
    public final static String[] operateTypeDescriptions = new String[] { "新增", "修改", "删除", "无" };

    private int type;

    private String code;

    /**
     * 
     * 枚举类构造函数
     * 
     * @param type
     *            操作类型
     * @param code
     *            操作类型code
     */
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

    /**
     * 
     * 获取操作类型描述
     * 
     * @return 操作类型描述
     */
    public String getDescription() {
        // The type is used directly as the index, so DELETE with type 2 returns the third entry.
        return operateTypeDescriptions[type];
    }

    /**
     * 
     * 根据操作类型code，获取枚举类
     * 
     * @param code
     *            操作类型code
     * @return 获取枚举类，未匹配时返回KONG
     */
    public static OperateTypeCodes getOperateTypeForCode(String code) {
        for (OperateTypeCodes operateType : values()) {
            // The equals call is made on the constant's code, so a null argument matches nothing
            // and yields KONG.
            if (operateType.getCode().equals(code)) {
                return operateType;
            }
        }
        return KONG;
    }

    /**
     * 
     * 该状态是否可展示
     * 
     * @param filterOperateType
     *            筛选类型
     * @return 该状态是否可展示
     */
    public boolean isVisible(OperateTypeCodes filterOperateType) {
        // Kinds are ranked by type. UPDATE (1) is visible under a DELETE (2) filter but not under
        // INSERT (0), and a KONG (3) filter shows every kind.
        return getType() <= filterOperateType.getType();
    }

    /**
     * 
     * 是否为新增类型
     * 
     * @return 是否为新增类型
     */
    public boolean isInsert() {
        return type == INSERT.type;
    }

    /**
     * 
     * 是否为修改类型
     * 
     * @return 是否为修改类型
     */
    public boolean isUpdate() {
        return type == UPDATE.type;
    }

    /**
     * 
     * 是否为删除类型
     * 
     * @return 是否为删除类型
     */
    public boolean isDelete() {
        return type == DELETE.type;
    }

    /**
     * 
     * 是否为无类型
     * 
     * @return 是否为无类型
     */
    public boolean isKong() {
        return type == KONG.type;
    }

    /**
     * 
     * 获取描述集合
     * 
     * @return 描述集合
     */
    public static String[] getOperateTypeDescriptions() {
        return operateTypeDescriptions;
    }

    /**
     * 
     * code集合
     * 
     * @return code集合
     */
    public static String[] logOperateTypeCodes() {
        // Codes come out in declaration order, the same order as operateTypeDescriptions.
        String[] codes = new String[values().length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = values()[i].getCode();
        }
        return codes;
    }

}
