/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans.step;

public class StepMeta {
    private final String name;

    private boolean doingErrorHandling;

    public StepMeta(String name, StepMetaInterface stepMetaInterface) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDoingErrorHandling() {
        return doingErrorHandling;
    }

    public void setDoingErrorHandling(boolean doingErrorHandling) {
        this.doingErrorHandling = doingErrorHandling;
    }
}
