/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans;

import org.pentaho.di.core.variables.Variables;
import org.pentaho.di.job.Job;

public class Trans extends Variables {
    private Job parentJob;

    private volatile boolean stopped;

    public Trans(TransMeta transMeta) {
        setParentVariableSpace(transMeta);
    }

    public Job getParentJob() {
        return parentJob;
    }

    public void setParentJob(Job parentJob) {
        this.parentJob = parentJob;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stopAll() {
        stopped = true;
    }
}
