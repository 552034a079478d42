/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job;

import org.pentaho.di.core.variables.Variables;

public class Job extends Variables {
    private final JobMeta jobMeta;

    private String batchNum;

    private volatile boolean stopped;

    public Job(JobMeta jobMeta) {
        this.jobMeta = jobMeta;
        setParentVariableSpace(jobMeta);
    }

    public JobMeta getJobMeta() {
        return jobMeta;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public boolean isStopped() {
        return stopped;
    }
}
