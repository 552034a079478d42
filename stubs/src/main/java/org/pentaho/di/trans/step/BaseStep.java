/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans.step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pentaho.di.core.exception.KettleStepException;
import org.pentaho.di.core.logging.LogChannel;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.row.ValueMetaInterface;
import org.pentaho.di.core.row.value.ValueMetaBase;
import org.pentaho.di.core.variables.Variables;
import org.pentaho.di.trans.RowSet;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;

/**
 * A running step: rows come in from its input RowSet through getRow() and are kept as they go out
 * through putRow() and putError(). An error row is the row followed by its error count,
 * descriptions, field names and codes.
 */
public class BaseStep extends Variables {
    protected boolean first = true;

    private final StepMeta stepMeta;

    private final Trans trans;

    private final LogChannel log;

    private RowSet inputRowSet = new RowSet();

    private RowMetaInterface inputRowMeta;

    private RowMetaInterface outputRowMeta;

    private RowMetaInterface errorRowMeta;

    private final List<Object[]> outputRows = Collections.synchronizedList(new ArrayList<Object[]>());

    private final List<Object[]> errorRows = Collections.synchronizedList(new ArrayList<Object[]>());

    private volatile long errors;

    public BaseStep(StepMeta stepMeta, StepDataInterface stepDataInterface, int copyNr, TransMeta transMeta, Trans trans) {
        this.stepMeta = stepMeta;
        this.trans = trans;
        this.log = new LogChannel(stepMeta.getName());
        setParentVariableSpace(trans);
    }

    public boolean init(StepMetaInterface smi, StepDataInterface sdi) {
        return true;
    }

    public void dispose(StepMetaInterface smi, StepDataInterface sdi) {
    }

    public void setInputRowSet(RowSet inputRowSet) {
        this.inputRowSet = inputRowSet;
    }

    /**
     * Reads from a single RowSet, while Kettle's BaseStep can read from several input RowSets in
     * turn.
     */
    public Object[] getRow() throws KettleStepException {
        if (trans.isStopped()) {
            return null;
        }
        Object[] row = inputRowSet.getRow();
        if (row != null) {
            inputRowMeta = inputRowSet.getRowMeta();
        }
        return row;
    }

    public RowMetaInterface getInputRowMeta() {
        return inputRowMeta;
    }

    /**
     * Rows are only collected in outputRows to be read back through getOutputRows, unlike Kettle's
     * BaseStep, which hands them on to the following steps.
     */
    public void putRow(RowMetaInterface rowMeta, Object[] row) throws KettleStepException {
        outputRowMeta = rowMeta;
        outputRows.add(row);
    }

    /**
     * Always appends four fields with fixed names, unlike Kettle, where the added error fields and
     * their names come from the step's error handling settings.
     */
    public void putError(RowMetaInterface rowMeta, Object[] row, long nrErrors, String errorDescriptions,
            String fieldNames, String errorCodes) throws KettleStepException {
        if (!stepMeta.isDoingErrorHandling()) {
            throw new KettleStepException("Step " + getStepname() + " does not handle error rows");
        }
        errorRowMeta = rowMeta.clone();
        errorRowMeta.addValueMeta(new ValueMetaBase("errorCount", ValueMetaInterface.TYPE_INTEGER));
        errorRowMeta.addValueMeta(new ValueMetaBase("errorDescriptions", ValueMetaInterface.TYPE_STRING));
        errorRowMeta.addValueMeta(new ValueMetaBase("errorFields", ValueMetaInterface.TYPE_STRING));
        errorRowMeta.addValueMeta(new ValueMetaBase("errorCodes", ValueMetaInterface.TYPE_STRING));
        Object[] errorRow = new Object[rowMeta.size() + 4];
        System.arraycopy(row, 0, errorRow, 0, rowMeta.size());
        errorRow[rowMeta.size()] = nrErrors;
        errorRow[rowMeta.size() + 1] = errorDescriptions;
        errorRow[rowMeta.size() + 2] = fieldNames;
        errorRow[rowMeta.size() + 3] = errorCodes;
        errorRows.add(errorRow);
    }

    /** The runner ends a step when processRow returns false; nothing waits on this signal. */
    public void setOutputDone() {
    }

    public RowMetaInterface getOutputRowMeta() {
        return outputRowMeta == null ? (inputRowMeta == null ? new RowMeta() : inputRowMeta) : outputRowMeta;
    }

    public List<Object[]> getOutputRows() {
        return outputRows;
    }

    public RowMetaInterface getErrorRowMeta() {
        return errorRowMeta;
    }

    public List<Object[]> getErrorRows() {
        return errorRows;
    }

    public long getErrors() {
        return errors;
    }

    public void setErrors(long errors) {
        this.errors = errors;
    }

    public void stopAll() {
        trans.stopAll();
    }

    public String getStepname() {
        return stepMeta.getName();
    }

    public Trans getTrans() {
        return trans;
    }

    public void logBasic(String message) {
        log.log(LogChannel.BASIC, message, null);
    }

    public void logDebug(String message) {
        log.log(LogChannel.DEBUG, message, null);
    }

    public void logError(String message) {
        log.log(LogChannel.ERROR, message, null);
    }

    public void logError(String message, Throwable e) {
        log.log(LogChannel.ERROR, message, e);
    }
}
