/*
 * Defines the four operation types, each with a type number and a code string. The type numbers 0
 * to 3 also index operateTypeDescriptions, which getDescription reads. Lookup by code falls back
 * to KONG, and isVisible orders the types by number.
 */
package com.quaralia.etl.trans.step.stringchange;

/**
 * 操作类型代码常量
 */
public enum OperateTypeCodes
{

    /**
     * The type numbers must stay equal to each constant's position in operateTypeDescriptions,
     * because getDescription indexes that array by type.
     */
    INSERT(0, "新增"), UPDATE(1, "修改"), DELETE(2, "删除"), KONG(3, "无");

    private static Class<?> PKG = OperateTypeCodes.class;
    public static final String[] operateTypeDescriptions = new String[] {"新增", "修改", "删除", "无" };

    private int type;
    private String code;

    OperateTypeCodes(int type, String code)
    {
        this.type = type;
        this.code = code;
    }

    public int getType()
    {
        return type;
    }

    public String getCode()
    {
        return code;
    }

    
    public String getDescription()
    {
        return operateTypeDescriptions[type];
    }

    /**
     * Compares the stored code with the given text, so a null or unknown code returns KONG rather
     * than failing.
     */
    public static OperateTypeCodes getOperateTypeForCode(String code)
    {
        for (OperateTypeCodes operateType : values())
        {
            if (operateType.getCode().equals(code))
                return operateType;
        }
        return KONG;
    }

    
    /**
     * True when this type's number is at or below the filter's. For example, UPDATE(1) is visible
     * under DELETE(2) but not under INSERT(0).
     */
    public boolean isVisible(final OperateTypeCodes filterOperateType)
    {
        return getType() <= filterOperateType.getType();
    }

    
    public boolean isInsert()
    {
        return type == INSERT.type;
    }

    
    public boolean isUpdate()
    {
        return type == UPDATE.type;
    }

    
    public boolean isDelete()
    {
        return type == DELETE.type;
    }

    
    public boolean isKong()
    {
        return type == KONG.type;
    }

    public static String[] getOperateTypeDescriptions()
    {
        return operateTypeDescriptions;
    }

    
    /**
     * Returns a new array of the codes in declaration order on every call.
     */
    public static String[] logOperateTypeCodes()
    {
        final String[] codes = new String[values().length];
        for (int i = 0; i < codes.length; i++)
        {
            codes[i] = values()[i].getCode();
        }
        return codes;
    }

}
