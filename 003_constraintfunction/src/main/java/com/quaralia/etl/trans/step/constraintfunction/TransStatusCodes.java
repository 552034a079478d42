/*
 * Enumerates three transfer statuses, each with a numeric status and a display code, offering
 * lookup by code, descriptions indexed by status and ordering checks between statuses.
 */
package com.quaralia.etl.trans.step.constraintfunction;

public enum TransStatusCodes {
    INPROGRESS(0, "交换中"), EXCHANGED(1, "已交换"), FAILED(2, "交换失败");

    private static Class<?> PKG = TransStatusCodes.class;

    public static final String[] transStatusDescriptions = new String[] {
        "交换中",
        "已交换",
        "交换失败",};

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
        // Status values 0 to 2 index the description array directly, so a new constant needs its
        // description at the same position.
        return transStatusDescriptions[status];
    }

    /**
     * An unmatched or null code falls back to INPROGRESS rather than failing.
     */
    public static TransStatusCodes getTransStatusForCode(String code) {
        for (TransStatusCodes transStatus : values()) {
            if (transStatus.getCode().equals(code)) {
                return transStatus;
            }
        }
        return INPROGRESS;
    }

    public boolean isVisible(TransStatusCodes filterTransStatus) {
        // Compares status numbers, so FAILED (2) is visible only under a FAILED filter, while
        // INPROGRESS (0) is visible under any filter.
        return this.getStatus() <= filterTransStatus.getStatus();
    }

    public boolean isInprogress() {
        return this.status == INPROGRESS.status;
    }

    public boolean isExchanged() {
        return this.status == EXCHANGED.status;
    }

    public boolean isFailed() {
        return this.status == FAILED.status;
    }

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
