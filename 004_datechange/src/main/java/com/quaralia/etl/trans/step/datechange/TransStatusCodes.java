/*
 * Defines three transfer statuses, each with an index and a display code equal to the entry of
 * transStatusDescriptions at that index. getTransStatusForCode maps a code back to a constant, and
 * isVisible orders statuses by index.
 */
package com.quaralia.etl.trans.step.datechange;

public enum TransStatusCodes {
    INPROGRESS(0, "交换中"), EXCHANGED(1, "已交换"), FAILED(2, "交换失败");
    private static Class<?> PKG = TransStatusCodes.class; // for i18n purposes

    public static final String[] transStatusDescriptions = { "交换中", "已交换", "交换失败" };

    private int status;

    private String code;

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

    public String getDescription() {
        return transStatusDescriptions[status];
    }

    /**
     * A null or unknown code returns INPROGRESS; codes are compared exactly.
     */
    public static TransStatusCodes getTransStatusForCode(String code) {
        for (TransStatusCodes transStatus : TransStatusCodes.values()) {
            if (transStatus.getCode().equals(code)) {
                return transStatus;
            }
        }
        // fall back if nothing matched
        return TransStatusCodes.INPROGRESS;
    }

    /**
     * For example EXCHANGED is visible under FAILED but not under INPROGRESS.
     */
    public boolean isVisible(TransStatusCodes filterTransStatus) {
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

    public static String[] getTransStatusDescriptions() {
        return transStatusDescriptions;
    }

    /**
     * Returns a new array of the codes in declaration order, so callers may change it freely.
     */
    public static String[] logTransStatusCodes() {
        String[] codes = new String[TransStatusCodes.values().length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = TransStatusCodes.values()[i].getCode();
        }
        return codes;
    }

}
