/*
 * Defines the three exchange states, each with a status number and a code string. The status
 * numbers 0 to 2 also index transStatusDescriptions, which getDescription reads. Lookup by code
 * falls back to INPROGRESS, and isVisible orders the states by number.
 */
package com.quaralia.etl.trans.step.stringchange;

/**
 * 交换状态代码常量
 */
public enum TransStatusCodes
{

    /**
     * Each status number must equal its position in transStatusDescriptions, because
     * getDescription indexes that array by status.
     */
    INPROGRESS(0,"交换中"), EXCHANGED(1, "已交换"), FAILED(2,"交换失败");

    private static Class<?> PKG = TransStatusCodes.class;
    public static final String[] transStatusDescriptions = new String[] { "交换中", "已交换", "交换失败" };

    private int status;
    private String code;

    TransStatusCodes(int status, String code)
    {
        this.status = status;
        this.code = code;
    }

    public int getStatus()
    {
        return status;
    }

    public String getCode()
    {
        return code;
    }
    
    public String getDescription()
    {
        return transStatusDescriptions[status];
    }


    /**
     * A null or unmatched code returns INPROGRESS, because equals on a stored code never matches
     * null.
     */
    public static TransStatusCodes getTransStatusForCode(String code)
    {
        for (TransStatusCodes transStatus : values())
        {
            if (transStatus.getCode().equals(code))
                return transStatus;
        }
        return INPROGRESS;
    }

    /**
     * True when this status is at or below the filter's. For example, EXCHANGED(1) is visible
     * under FAILED(2) but not under INPROGRESS(0).
     */
    public boolean isVisible(final TransStatusCodes filterTransStatus)
    {
        return getStatus() <= filterTransStatus.getStatus();
    }

    public boolean isInprogress()
    {
        return status == INPROGRESS.status;
    }
    
    public boolean isExchanged()
    {
        return status == EXCHANGED.status;
    }

    public boolean isFailed()
    {
        return status == FAILED.status;
    }

    public static String[] getTransStatusDescriptions()
    {
        return transStatusDescriptions;
    }

    /**
     * Returns a new array of the codes in declaration order on every call.
     */
    public static String[] logTransStatusCodes()
    {
        final String[] codes = new String[values().length];
        for (int i = 0; i < codes.length; i++)
        {
            codes[i] = values()[i].getCode();
        }
        return codes;
    }

}
