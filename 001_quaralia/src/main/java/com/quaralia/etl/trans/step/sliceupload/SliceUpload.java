/*
 * Kettle job entry that holds four settings (source path, upload server address, backup path and
 * remote folder name) and, when run, hands them to SliceUploadClient to upload the files. The
 * settings are stored and read back either as XML tags or as repository attributes under the same
 * four names, so getXML/loadXML and saveRep/loadRep must keep those names in step. The outcome of
 * the upload is not passed into the job result.
 */
package com.quaralia.etl.trans.step.sliceupload;

import java.util.List;

import org.pentaho.di.cluster.SlaveServer;
import org.pentaho.di.core.Result;
import org.pentaho.di.core.annotations.JobEntry;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleValueException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.row.RowMetaInterface;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.job.entry.JobEntryBase;
import org.pentaho.di.job.entry.JobEntryInterface;
import org.pentaho.di.repository.ObjectId;
import org.pentaho.di.repository.Repository;
import org.pentaho.metastore.api.IMetaStore;
import org.w3c.dom.Node;

@JobEntry(id = "SLICE_UPLOAD",
        categoryDescription = "i18n:org.pentaho.di.job:JobCategory.Category.SliceUpload",
        name = "SliceUpload.JobName",
        description = "SliceUpload.JobDescription",
        i18nPackageName = "com.quaralia.etl.trans.step.sliceupload", 
        image = "FileSlice.svg")
public class SliceUpload extends JobEntryBase implements Cloneable, JobEntryInterface {
	/**
	 * Source file or folder; it may hold a {date pattern} group, which SliceUploadClient resolves
	 * through FileUtil.changePath.
	 */
	private String clientPath="";
	/**
	 * Folder that uploaded files are moved into; when blank, uploaded files are left where they
	 * are.
	 */
	private String backPath="";
	/**
	 * Either a full http(s) address to which endpoint names such as checkMD5 are appended
	 * directly, or a bare host that SliceUploadClient expands to a default address.
	 */
	private String url="";
	/**
	 * Remote folder name sent with every request, with each file's relative subfolder appended to
	 * it.
	 */
	private String foldername="";


	@Override
	public String getXML() {
		// Null fields are written as empty values, so all four tags are present in the output.
		StringBuilder retval = new StringBuilder(400);
		retval.append(super.getXML());
		retval.append(" ").append(
				XMLHandler.addTagValue("clientPath", (this.clientPath == null) ? "" : this.clientPath));
		retval.append(" ").append(
				XMLHandler.addTagValue("backPath", (this.backPath == null) ? "" : this.backPath));
		retval.append(" ").append(XMLHandler.addTagValue("url", (this.url == null) ? "" : this.url));
		retval.append(" ").append(XMLHandler.addTagValue("foldername", (this.foldername == null) ? "" : this.foldername));
		return retval.toString();
	}
	
	public void loadXML(Node entrynode, List<DatabaseMeta> databases, List<SlaveServer> slaveServers,
			Repository rep, IMetaStore metaStore) throws KettleXMLException {
		super.loadXML(entrynode, databases, slaveServers);
		this.clientPath = XMLHandler.getTagValue(entrynode, "clientPath");
		this.url = XMLHandler.getTagValue(entrynode, "url");
		this.backPath = XMLHandler.getTagValue(entrynode, "backPath");
		this.foldername = XMLHandler.getTagValue(entrynode, "foldername");
	}
	public String getClientPath() {
		return clientPath;
	}

	public void setClientPath(String clientPath) {
		this.clientPath = clientPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getBackPath() {
		return backPath;
	}

	public void setBackPath(String backPath) {
		this.backPath = backPath;
	}

	public String fieldSubstitute(String aString, RowMetaInterface rowMeta, Object[] rowData)
		throws KettleValueException
	  {
		// Returns null for every input.
		return null;
	  }

	  public boolean isForcingSeparateLogging()
	  {
		return false;
	  }
	  public boolean isGatheringMetrics()
	  {
		return false;
	  }

	  public void setForcingSeparateLogging(boolean forcingSeparateLogging)
	  {}

	  public void setGatheringMetrics(boolean gatheringMetrics)
	  {}

	  public Result execute(Result previousResult, int nr)
		throws KettleException
	  {
		// The upload runs on the calling job thread, and previousResult is returned as received,
		// so the upload's outcome does not change the entry's result.
		SliceUploadClient client = new SliceUploadClient(getClientPath(),getUrl(),getBackPath(),getFoldername());
		client.upload();
        return previousResult;
	  }
	  
	  public void saveRep(Repository rep, ObjectId id_job)
				throws KettleException
	  {
		// Attribute names match the XML tag names used by getXML and loadXML.
		rep.saveJobEntryAttribute(id_job, getObjectId(), "clientPath", this.clientPath);
		rep.saveJobEntryAttribute(id_job, getObjectId(), "url", this.url);
		rep.saveJobEntryAttribute(id_job, getObjectId(), "backPath", this.backPath);
		rep.saveJobEntryAttribute(id_job, getObjectId(), "foldername", this.foldername);
	  }

	  public void loadRep(Repository rep, IMetaStore metaStore, ObjectId id_jobentry, List<DatabaseMeta> databases, List<SlaveServer> slaveServers)
	 throws KettleException
	  {
		this.clientPath = rep.getJobEntryAttributeString(id_jobentry, "clientPath");
		this.url = rep.getJobEntryAttributeString(id_jobentry, "url");
		this.backPath = rep.getJobEntryAttributeString(id_jobentry, "backPath");
		this.foldername = rep.getJobEntryAttributeString(id_jobentry, "foldername");
	  }

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
}
