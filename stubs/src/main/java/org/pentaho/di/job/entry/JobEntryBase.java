/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job.entry;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.di.cluster.SlaveServer;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.logging.LogChannel;
import org.pentaho.di.core.variables.Variables;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.job.Job;
import org.pentaho.di.job.JobMeta;
import org.pentaho.di.repository.ObjectId;
import org.pentaho.di.repository.StringObjectId;
import org.pentaho.di.resource.ResourceReference;
import org.w3c.dom.Node;

public class JobEntryBase extends Variables implements Cloneable {
    private String name;

    /**
     * Every entry gets this same fixed id here, while in Kettle an entry's id stays null until a
     * repository assigns one.
     */
    private ObjectId objectId = new StringObjectId("entry");

    protected Job parentJob;

    protected JobMeta parentJobMeta;

    protected LogChannel log;

    public JobEntryBase() {
        this("", "");
    }

    /**
     * The description argument is dropped here, while Kettle's JobEntryBase keeps it.
     */
    public JobEntryBase(String name, String description) {
        this.name = name;
        this.log = new LogChannel(name);
    }

    /**
     * Only the name tag is written here, and loadXML reads back only the name. Kettle's
     * JobEntryBase also writes the description and type.
     */
    public String getXML() {
        return XMLHandler.addTagValue("name", name);
    }

    public void loadXML(Node entrynode, List<DatabaseMeta> databases, List<SlaveServer> slaveServers) throws KettleXMLException {
        name = XMLHandler.getTagValue(entrynode, "name");
        log = new LogChannel(name);
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public Job getParentJob() {
        return parentJob;
    }

    public void setParentJob(Job parentJob) {
        this.parentJob = parentJob;
        setParentVariableSpace(parentJob);
    }

    public void setParentJobMeta(JobMeta parentJobMeta) {
        this.parentJobMeta = parentJobMeta;
    }

    public List<ResourceReference> getResourceDependencies(JobMeta jobMeta) {
        return new ArrayList<ResourceReference>();
    }

    public void logBasic(String message) {
        log.log(LogChannel.BASIC, message, null);
    }

    public void logDetailed(String message) {
        log.log(LogChannel.DETAILED, message, null);
    }

    public void logDebug(String message) {
        log.log(LogChannel.DEBUG, message, null);
    }

    public void logError(String message) {
        log.log(LogChannel.ERROR, message, null);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
