/* Stand-in of the masking client's row bean: a row's columns. */
package com.tongtech.dip.cascade.datafile.bean;

import java.util.List;

public class RowData<T> {
    private List<T> columns;

    public List<T> getColumns() {
        return columns;
    }

    public void setColumns(List<T> columns) {
        this.columns = columns;
    }
}
