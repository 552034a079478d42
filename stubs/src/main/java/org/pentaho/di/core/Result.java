/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core;

public class Result {
    private boolean result;

    private long nrErrors;

    public Result(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public long getNrErrors() {
        return nrErrors;
    }

    public void setNrErrors(long nrErrors) {
        this.nrErrors = nrErrors;
    }

    @Override
    public String toString() {
        return "result=" + result + ", errors=" + nrErrors;
    }
}
