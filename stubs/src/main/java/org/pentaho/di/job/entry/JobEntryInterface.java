/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job.entry;

import java.util.List;

import org.pentaho.di.cluster.SlaveServer;
import org.pentaho.di.core.Result;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.job.Job;
import org.pentaho.di.job.JobMeta;
import org.pentaho.di.repository.Repository;
import org.pentaho.metastore.api.IMetaStore;
import org.w3c.dom.Node;

/**
 * Only five methods are declared here, while Kettle's JobEntryInterface also requires getName,
 * clone and many others.
 */
public interface JobEntryInterface {
    Result execute(Result previousResult, int nr) throws KettleException;

    void loadXML(Node entrynode, List<DatabaseMeta> databases, List<SlaveServer> slaveServers, Repository rep,
            IMetaStore metaStore) throws KettleXMLException;

    String getXML();

    void setParentJob(Job parentJob);

    void setParentJobMeta(JobMeta parentJobMeta);
}
