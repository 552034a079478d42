/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.pentaho.di.core.row.RowMetaInterface;

/** Rows waiting for a step; getRow waits for the next row until the writer says it is done. */
public class RowSet {
    private final LinkedBlockingQueue<Object[]> rows = new LinkedBlockingQueue<Object[]>();

    private volatile RowMetaInterface rowMeta;

    private volatile boolean done;

    public void putRow(RowMetaInterface rowMeta, Object[] row) {
        this.rowMeta = rowMeta;
        rows.add(row);
    }

    public void setDone() {
        done = true;
    }

    public RowMetaInterface getRowMeta() {
        return rowMeta;
    }

    public Object[] getRow() {
        try {
            while (true) {
                boolean wasDone = done;
                Object[] row = rows.poll(10, TimeUnit.MILLISECONDS);
                if (row != null || wasDone) {
                    return row;
                }
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
