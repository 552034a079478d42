/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.row.value;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.pentaho.di.core.row.ValueMetaInterface;

/** A field: its name and Kettle type, whose values are String, Long, Double, BigDecimal, Date, Timestamp or Boolean. */
public class ValueMetaBase implements ValueMetaInterface {
    /**
     * The table ends at Timestamp, so getTypeDesc throws for type 10 here, which Kettle's
     * ValueMetaBase names Internet Address.
     */
    private static final String[] TYPE_DESCS = { "None", "Number", "String", "Date", "Boolean", "Integer", "BigNumber",
        "Serializable", "Binary", "Timestamp" };

    private final String name;

    private final int type;

    private int storageType = STORAGE_TYPE_NORMAL;

    public ValueMetaBase(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTypeDesc() {
        return TYPE_DESCS[type];
    }

    public static int getType(String typeDesc) {
        for (int i = 0; i < TYPE_DESCS.length; i++) {
            if (TYPE_DESCS[i].equalsIgnoreCase(typeDesc)) {
                return i;
            }
        }
        return TYPE_NONE;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /** The value for a text, as this type holds it; an empty text is null. */
    public Object convertFromString(String text) throws Exception {
        if (text == null || text.isEmpty()) {
            return null;
        }
        switch (type) {
            case TYPE_NUMBER:
                return Double.valueOf(text);
            case TYPE_INTEGER:
                return Long.valueOf(text);
            case TYPE_BIGNUMBER:
                return new BigDecimal(text);
            case TYPE_BOOLEAN:
                return convertStringToBoolean(text);
            case TYPE_DATE:
                return new SimpleDateFormat(text.length() > 10 ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd").parse(text);
            case TYPE_TIMESTAMP:
                return Timestamp.valueOf(text);
            default:
                return text;
        }
    }

    /**
     * This stub declares no KettleValueException, unlike Kettle's getString. It also ignores the
     * type's format settings: a Date that is not a Timestamp gets one fixed mask, and every other
     * value gets toString.
     */
    public String getString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(value);
        }
        return value.toString();
    }

    public static Boolean convertStringToBoolean(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return "Y".equalsIgnoreCase(text) || "TRUE".equalsIgnoreCase(text) || "YES".equalsIgnoreCase(text) || "1".equals(text);
    }

    @Override
    public ValueMetaInterface clone() {
        try {
            return (ValueMetaInterface) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name + ":" + getTypeDesc();
    }
}
