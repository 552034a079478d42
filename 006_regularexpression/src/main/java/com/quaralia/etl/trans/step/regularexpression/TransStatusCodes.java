/*
 * Lists three exchange statuses, each pairing an integer status with a text code. The integer
 * indexes the shared description array and ranks statuses for isVisible filtering. Each code is
 * the same text as the matching description entry. getTransStatusForCode scans values() in
 * declaration order and returns INPROGRESS when nothing matches, so an unknown status reads as in
 * progress.
 */
package com.quaralia.etl.trans.step.regularexpression;

/**
 * 数据交换状态枚举类
 * 
 * 
 */
public enum TransStatusCodes {

    INPROGRESS(0, "交换中"),

    EXCHANGED(1, "已交换"),

    FAILED(2, "交换失败");

    private static Class<?>            PKG                      = TransStatusCodes.class;

    /**
     * getDescription indexes this array by status, so its order must follow statuses 0 to 2.
     */
    public final static String[] transStatusDescriptions = new String[] { "交换中", "已交换", "交换失败" };

    private int status;

    private String code;

    /**
     * 
     * 枚举类构造函数
     * 
     * @param status
     *            交换状态索引
     * @param code
     *            交换状态值
     */
    private TransStatusCodes(int status, String code) {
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
     * 
     * 获取交换状态描述
     * 
     * @return 交换状态描述
     */
    public String getDescription() {
        // The status is used as the index, so FAILED with status 2 returns the third entry.
        return transStatusDescriptions[status];
    }

    /**
     * 
     * 根据交换状态code，获取枚举类
     * 
     * @param code
     *            交换状态code
     * @return 获取枚举类，未匹配时返回INPROGRESS
     */
    public static TransStatusCodes getTransStatusForCode(String code) {
        for (TransStatusCodes transStatus : values()) {
            // equals is called on the constant's code, so a null or unknown argument falls through
            // to INPROGRESS.
            if (transStatus.getCode().equals(code)) {
                return transStatus;
            }
        }
        return INPROGRESS;
    }

    /**
     * 
     * 该状态是否可展示
     * 
     * @param filterTransStatus
     *            筛选状态
     * @return 该状态是否可展示
     */
    public boolean isVisible(TransStatusCodes filterTransStatus) {
        // Statuses are ranked by number. EXCHANGED (1) shows under a FAILED (2) filter but not
        // under INPROGRESS (0), and FAILED shows only under a FAILED filter.
        return getStatus() <= filterTransStatus.getStatus();
    }

    /**
     * 
     * 是否为交换中状态
     * 
     * @return 是否为交换中状态
     */
    public boolean isInprogress() {
        return status == INPROGRESS.status;
    }

    /**
     * 
     * 是否为已交换状态
     * 
     * @return 是否为已交换状态
     */
    public boolean isExchanged() {
        return status == EXCHANGED.status;
    }

    /**
     * 
     * 是否为失败状态
     * 
     * @return 是否为失败状态
     */
    public boolean isFailed() {
        return status == FAILED.status;
    }

    /**
     * 
     * 获取交换状态描述集合
     * 
     * @return 描述集合
     */
    public static String[] getTransStatusDescriptions() {
        return transStatusDescriptions;
    }

    /**
     * 
     * code集合
     * 
     * @return code集合
     */
    public static String[] logTransStatusCodes() {
        // Codes are returned in declaration order, aligned with transStatusDescriptions.
        String[] codes = new String[values().length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = values()[i].getCode();
        }
        return codes;
    }

}
