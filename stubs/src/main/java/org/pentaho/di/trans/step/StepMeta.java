/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans.step;

public class StepMeta {
    private final String name;

    private final StepMetaInterface stepMetaInterface;

    private boolean doingErrorHandling;

    public StepMeta(String name, StepMetaInterface stepMetaInterface) {
        this.name = name;
        this.stepMetaInterface = stepMetaInterface;
    }

    public String getName() {
        return name;
    }

    public StepMetaInterface getStepMetaInterface() {
        return stepMetaInterface;
    }

    public boolean isDoingErrorHandling() {
        return doingErrorHandling;
    }

    public void setDoingErrorHandling(boolean doingErrorHandling) {
        this.doingErrorHandling = doingErrorHandling;
    }
}
