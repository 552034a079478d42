/* Stand-in of the masking client's column bean: a column's name and value. */
package com.tongtech.dip.cascade.datafile.bean;

public class ColumnData {
    private String name;

    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
