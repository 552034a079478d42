/* Stand-in of the masking client: masks column values in place by one fixed rule. */
package com.btxa.origin.client;

import java.util.List;

import com.tongtech.dip.cascade.datafile.bean.ColumnData;
import com.tongtech.dip.cascade.datafile.bean.RowData;

public class Mask {
    /**
     * Masks every column value of the rows in place and returns 1; returns 0 when one of the four
     * names is blank. Every character but the first and the last becomes '*', a digit '0' and a
     * decimal point stays, so numeric columns stay numbers.
     */
    public int mask(String sourceOrg, String destOrg, String catalog, String tableName, List<RowData<ColumnData>> rows) {
        for (String name : new String[] { sourceOrg, destOrg, catalog, tableName }) {
            if (name == null || name.trim().isEmpty()) {
                return 0;
            }
        }
        for (RowData<ColumnData> row : rows) {
            for (ColumnData column : row.getColumns()) {
                char[] chars = column.getValue().toCharArray();
                for (int i = 1; i < chars.length - 1; i++) {
                    chars[i] = Character.isDigit(chars[i]) ? '0' : chars[i] == '.' ? '.' : '*';
                }
                column.setValue(new String(chars));
            }
        }
        return 1;
    }
}
