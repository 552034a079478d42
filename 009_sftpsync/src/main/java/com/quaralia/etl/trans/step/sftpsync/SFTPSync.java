/*
 * Copies a directory tree from one SFTP server to another as a Kettle job entry, mirroring paths
 * from the source root into the target root. execute resolves settings, opens per-batch log files
 * and loads a properties file of source file mtimes, then calls executeftp on the source root.
 * executeftp opens its own pair of connections for each directory and recurses into
 * subdirectories. Each file is copied, then optionally deleted or moved on the source, or has its
 * mtime recorded for the next run. The run's counters, timers, the mtime map and the first flag
 * live in fields shared by every recursive call. Settings round-trip through XML and the
 * repository using the code tables below.
 */
package com.quaralia.etl.trans.step.sftpsync;

import com.jcraft.jsch.ChannelSftp;
import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.spi.RootLogger;
import org.pentaho.di.cluster.SlaveServer;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.Const;
import org.pentaho.di.core.Result;
import org.pentaho.di.core.annotations.JobEntry;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.encryption.Encr;
import org.pentaho.di.core.exception.KettleDatabaseException;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.exception.KettleXMLException;
import org.pentaho.di.core.util.Utils;
import org.pentaho.di.core.variables.VariableSpace;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.i18n.BaseMessages;
import org.pentaho.di.job.JobMeta;
import org.pentaho.di.job.entry.JobEntryBase;
import org.pentaho.di.job.entry.JobEntryInterface;
import org.pentaho.di.job.entry.validator.AndValidator;
import org.pentaho.di.job.entry.validator.JobEntryValidatorUtils;
import org.pentaho.di.repository.ObjectId;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.resource.ResourceEntry;
import org.pentaho.di.resource.ResourceReference;
import org.pentaho.libformula.editor.util.EpointDateUtil;
import org.pentaho.metastore.api.IMetaStore;
import org.w3c.dom.Node;

/**
 * This defines a SFTP job entry. It copies files from one SFTP server to another, mirroring the
 * source tree under the target directory, then optionally deletes, moves or records each copied
 * source file.
 */
@JobEntry(id = "SFTP_Sync", i18nPackageName = "com.quaralia.etl.trans.step.sftpsync", image = "SFTP.svg", name = "SFTPSync.JobName", description = "SFTPSync.JobDescription", categoryDescription = "i18n:org.pentaho.di.job:JobCategory.Category.FileTransfer")
public class SFTPSync extends JobEntryBase implements Cloneable, JobEntryInterface
{
	/**
	 * Anchor class for BaseMessages lookups of this entry's localized labels and log messages.
	 */
	private static Class<?> PKG = SFTPSync.class;
	/**
	 * Index into afterFTPSCode and afterFTPSDesc that chooses what happens to a source file after
	 * a successful copy. In compare mode executeftp also deletes target files that have no source
	 * counterpart, and skips files whose mtime is unchanged.
	 */
	private int afterFTPS;

  /**
   * Index into overWriteCode. With 0 an existing target file is replaced and counted as an update.
   * With 1 a free " - 副本(n)" name is chosen, so the copy counts as an add.
   */
  private int overWrite;
	/**
	 * Labels are matched to codes and to the AFTER_FTPSPUT_ constants by array position, so the
	 * three must keep the same order.
	 */
	public static final String[]	afterFTPSDesc	= { BaseMessages.getString(PKG, "SFTPSync.AfterSFTP.DoNothing.Label"), BaseMessages.getString(PKG, "SFTPSync.AfterSFTP.Delete.Label"), BaseMessages.getString(PKG, "SFTPSync.AfterSFTP.Move.Label") ,
    BaseMessages.getString(PKG, "SFTPSync.AfterSFTP.Compare.Label") };

	public static final String[] overWriteDesc = { BaseMessages.getString(PKG, "SFTPSync.OVERWRITE.OVERWRITE.Label"),
    BaseMessages.getString(PKG, "SFTPSync.OVERWRITE.RENAME.Label") };

	/**
	 * These codes are what getXML and saveRep store. Lookups by code ignore case and fall back to
	 * index 0.
	 */
	public static final String[]	afterFTPSCode	= { "nothing", "delete", "move" ,"compare"};
  public static final String[] overWriteCode = { "overwrite", "rename" };

	/**
	 * The constant values double as array indexes into the code and label tables above.
	 */
	public static final int			AFTER_FTPSPUT_NOTHING	= 0;
	public static final int			AFTER_FTPSPUT_DELETE	= 1;
	public static final int			AFTER_FTPSPUT_MOVE		= 2;
	public static final int			AFTER_FTPSPUT_COMPARE		= 3;

  public static final int			AFTER_OVERWRITE_OVERWRITE	= 0;
  public static final int			AFTER_OVERWRITE_RENAME		= 1;

	/**
	 * Only getXML, loadXML and the accessors touch these datasource fields. execute and executeftp
	 * do not read them.
	 */
	private String					dataSource;
	/**
	 * Source server connection settings. They are variable-substituted at run time, and the
	 * password is stored encrypted unless it holds variables.
	 */
	private String					serverName;
	private String					serverPort;
	private String					userName;
	private String					password;

  /**
   * Target server connection settings, handled the same way as the source ones.
   */
  private String					targetDataSource;
	private String					targetServerName;
	private String					targetServerPort;
	private String					targetUserName;
	private String					targetPassword;


	/**
	 * Root directory on the target server. Target paths are built by replacing the source root
	 * with this value inside each source path.
	 */
	private String					sftpDirectory;
	/**
	 * Root directory on the source server. execute substitutes variables and normalizes it, then
	 * overwrites the field with the result before recursion starts.
	 */
	private String					sourceDirectory;
	/**
	 * Java regular expression that must match a whole bare file name. Matching files are skipped,
	 * not copied.
	 */
	private String					wildcard;
	private boolean					createRemoteFolder;
	/**
	 * Folder on the source server that copied files are moved into when afterFTPS is move.
	 * Subfolders below it mirror the source tree.
	 */
	private String					destinationfolder;
	private boolean					createDestinationFolder;
	private boolean					successWhenNoFile;
	/**
	 * Taken from the parent job. It names the log subfolder, and its second underscore-separated
	 * token names the folder of the properties file.
	 */
	private String batchid;
	/**
	 * startTime is in milliseconds. endTime holds elapsed seconds since startTime, recomputed each
	 * time a count line is written.
	 */
	private long startTime ;
	private long endTime;
	/**
	 * These timers are printed in whole seconds at the end of execute.
	 */
	private long md5CompareTime;
	private long md5Time;


	/**
	 * loginTime and deleteCompareTime add up milliseconds across every recursive executeftp call
	 * of one run.
	 */
	private long loginTime;
	private long deleteCompareTime;


	/**
	 * Maps each absolute source file path to the mtime, as "yyyy-MM-dd HH:mm:ss", of its last
	 * successful copy. It is loaded from the sftp_download.properties file before the run and
	 * stored back after it.
	 */
	private Properties pro;

	List<String> needDelete = new ArrayList<String>();


	/**
	 * Run counters (adds, updates, deletes, their error counts and lengths). The object is
	 * replaced at the start of each execute and shared by all recursive calls of that run.
	 */
	private FileLogData				data;

	/**
	 * Starts true and is cleared only by the move branch in executeftp, after it creates the root
	 * destination folder. In other modes it stays true.
	 */
	private boolean					first				= true;

	// The loggers come from a hierarchy of this entry's own, so entries of other batches running at
	// the same time keep writing to their own folders.
	private  Hierarchy logs = new Hierarchy(new RootLogger(Level.INFO));
	/**
	 * countSuccesslog receives "#epoint#"-joined success totals, countErrorlog error totals, and
	 * errorlog one line per failed file.
	 */
	private  Logger countSuccesslog = logs.getLogger("TRANSSTATUSSUCCESS_COUNT");
	private  Logger countErrorlog = logs.getLogger("TRANSSTATUERROR_COUNT");
	private  Logger  errorlog = logs.getLogger("TRANSSTATUS");

	/**
	 * Defaults apply only to new entries. loadXML and loadRep turn a missing boolean setting into
	 * false and an unknown code into index 0.
	 */
	public SFTPSync(String n)
	{
		super(n, "");
		serverName = null;
		serverPort = null;
		createRemoteFolder = true;
		afterFTPS = AFTER_FTPSPUT_MOVE;
		destinationfolder = null;
		createDestinationFolder = true;
		successWhenNoFile = true;
    overWrite = AFTER_OVERWRITE_OVERWRITE;
  }

	public SFTPSync()
	{
		this("");
	}

	@Override
	public Object clone()
	{
		return super.clone();
	}

	/**
	 * Writes each setting under the tag name loadXML reads. Passwords pass through Encr so plain
	 * text is not stored unless it is a variable expression. The two modes are written as codes,
	 * not indexes.
	 */
	@Override
	public String getXML()
	{
		StringBuilder retval = new StringBuilder(300);

		retval.append(super.getXML());

		retval.append("      ").append(XMLHandler.addTagValue("datasource", dataSource));
		retval.append("      ").append(XMLHandler.addTagValue("servername", serverName));
		retval.append("      ").append(XMLHandler.addTagValue("serverport", serverPort));
		retval.append("      ").append(XMLHandler.addTagValue("username", userName));
		retval.append("      ").append(XMLHandler.addTagValue("password", Encr.encryptPasswordIfNotUsingVariables(password)));

		retval.append("      ").append(XMLHandler.addTagValue("targetdatasource", targetDataSource));
		retval.append("      ").append(XMLHandler.addTagValue("targetservername", targetServerName));
		retval.append("      ").append(XMLHandler.addTagValue("targetserverport", targetServerPort));
		retval.append("      ").append(XMLHandler.addTagValue("targetusername", targetUserName));
		retval.append("      ").append(XMLHandler.addTagValue("targetpassword", Encr.encryptPasswordIfNotUsingVariables(targetPassword)));

		retval.append("      ").append(XMLHandler.addTagValue("sftpdirectory", sftpDirectory));
		retval.append("      ").append(XMLHandler.addTagValue("sourceDirectory", sourceDirectory));

		retval.append("      ").append(XMLHandler.addTagValue("wildcard", wildcard));

		retval.append("      ").append(XMLHandler.addTagValue("createRemoteFolder", createRemoteFolder));

		retval.append("      ").append(XMLHandler.addTagValue("aftersftpput", getAfterSFTPPutCode(getAfterFTPS())));
		retval.append("      ").append(XMLHandler.addTagValue("destinationfolder", destinationfolder));

		retval.append("      ").append(XMLHandler.addTagValue("createdestinationfolder", createDestinationFolder));
		retval.append("      ").append(XMLHandler.addTagValue("successWhenNoFile", successWhenNoFile));

		// When a parent job exists, the source directory is registered with its named-cluster
		// embed manager while serializing.
		if (parentJobMeta != null)
		{
			parentJobMeta.getNamedClusterEmbedManager().registerUrl(sourceDirectory);
		}

    retval.append("      ").append(XMLHandler.addTagValue("overwrite", getOverWriteCode(getOverWrite())));

		return retval.toString();
	}


	/**
	 * Turns an index into its stored code, with any out-of-range index giving "nothing". For
	 * example, 3 gives "compare" and -1 or 4 give "nothing".
	 */
	public static String getAfterSFTPPutCode(int i)
	{
		if (i < 0 || i >= afterFTPSCode.length)
		{
			return afterFTPSCode[0];
		} else
		{
			return afterFTPSCode[i];
		}
	}

  /**
   * Same mapping for the overwrite mode: 1 gives "rename", and anything outside 0..1 gives
   * "overwrite".
   */
  public static String getOverWriteCode(int i)
  {
    if (i < 0 || i >= overWriteCode.length)
    {
      return overWriteCode[0];
    } else
    {
      return overWriteCode[i];
    }
  }

	/**
	 * Reads every tag written by getXML. A missing boolean tag becomes false, a missing or unknown
	 * mode code becomes index 0, and passwords are decrypted whether or not they were encrypted.
	 */
	public void loadXML(Node entrynode, List<DatabaseMeta> databases, List<SlaveServer> slaveServers, Repository rep, IMetaStore metaStore) throws KettleXMLException
	{
		try
		{
			super.loadXML(entrynode, databases, slaveServers);
			dataSource = XMLHandler.getTagValue(entrynode, "datasource");
			serverName = XMLHandler.getTagValue(entrynode, "servername");
			serverPort = XMLHandler.getTagValue(entrynode, "serverport");
			userName = XMLHandler.getTagValue(entrynode, "username");
			password = Encr.decryptPasswordOptionallyEncrypted(XMLHandler.getTagValue(entrynode, "password"));

			targetDataSource = XMLHandler.getTagValue(entrynode, "targetdatasource");
			targetServerName = XMLHandler.getTagValue(entrynode, "targetservername");
			targetServerPort = XMLHandler.getTagValue(entrynode, "targetserverport");
			targetUserName = XMLHandler.getTagValue(entrynode, "targetusername");
			targetPassword = Encr.decryptPasswordOptionallyEncrypted(XMLHandler.getTagValue(entrynode, "targetpassword"));

			sftpDirectory = XMLHandler.getTagValue(entrynode, "sftpdirectory");
			sourceDirectory = XMLHandler.getTagValue(entrynode, "sourceDirectory");

			wildcard = XMLHandler.getTagValue(entrynode, "wildcard");

			createRemoteFolder = "Y".equalsIgnoreCase(XMLHandler.getTagValue(entrynode, "createRemoteFolder"));

			// A remove tag is honoured here even though getXML never writes one. If it is Y and
			// aftersftpput resolved to nothing, including a missing or unknown code, delete is
			// used instead.
			boolean remove = "Y".equalsIgnoreCase(XMLHandler.getTagValue(entrynode, "remove"));
			// Const.NVL turns a missing tag into "", which matches no code, so the mode falls back
			// to 0 (nothing).
			setAfterFTPS(getAfterSFTPPutByCode(Const.NVL(XMLHandler.getTagValue(entrynode, "aftersftpput"), "")));
			if (remove && getAfterFTPS() == AFTER_FTPSPUT_NOTHING)
			{
				setAfterFTPS(AFTER_FTPSPUT_DELETE);
			}


			destinationfolder = XMLHandler.getTagValue(entrynode, "destinationfolder");


			createDestinationFolder = "Y".equalsIgnoreCase(XMLHandler.getTagValue(entrynode, "createdestinationfolder"));
			successWhenNoFile = "Y".equalsIgnoreCase(XMLHandler.getTagValue(entrynode, "successWhenNoFile"));

      setOverWrite(getOverWriteByCode(Const.NVL(XMLHandler.getTagValue(entrynode, "overwrite"), "")));

		} catch (KettleXMLException xe)
		{
			// Only KettleXMLException is wrapped. Other runtime exceptions from the tag reads pass
			// through unchanged.
			throw new KettleXMLException("Unable to load job entry of type 'SFTPPUT' from XML node", xe);
		}
	}

	/**
	 * Linear case-insensitive search of afterFTPSCode. For example, "MOVE" gives 2, while null or
	 * "archive" give 0.
	 */
	public static int getAfterSFTPPutByCode(String tt)
	{
		if (tt == null)
		{
			return 0;
		}
		for (int i = 0; i < afterFTPSCode.length; i++)
		{
			if (afterFTPSCode[i].equalsIgnoreCase(tt))
			{
				return i;
			}
		}
		return 0;

	}

	/**
	 * Index-to-label mapping, with out-of-range indexes giving the first label.
	 */
	public static String getAfterSFTPPutDesc(int i)
	{
		if (i < 0 || i >= afterFTPSDesc.length)
		{
			return afterFTPSDesc[0];
		} else
		{
			return afterFTPSDesc[i];
		}
	}

	/**
	 * Resolves a label first, so a value picked from a dialog list maps back to its index. Failing
	 * that, it treats the text as a stored code, so "delete" still gives 1 when no label equals
	 * it.
	 */
	public static int getAfterSFTPPutByDesc(String tt)
	{
		if (tt == null)
		{
			return 0;
		}

		// try by description
		for (int i = 0; i < afterFTPSDesc.length; i++)
		{
			if (afterFTPSDesc[i].equalsIgnoreCase(tt))
			{
				return i;
			}
		}

		// If this fails, try by code
		return getAfterSFTPPutByCode(tt);

	}

  /**
   * Case-insensitive code search for the overwrite mode. "Rename" gives 1, and null or unknown
   * text gives 0.
   */
  public static int getOverWriteByCode(String tt)
  {
    if (tt == null)
    {
      return 0;
    }
    for (int i = 0; i < overWriteCode.length; i++)
    {
      if (overWriteCode[i].equalsIgnoreCase(tt))
      {
        return i;
      }
    }
    return 0;

  }

  /**
   * Index-to-label mapping for the overwrite mode, with out-of-range indexes giving the first
   * label.
   */
  public static String getOverWriteDesc(int i)
  {
    if (i < 0 || i >= overWriteDesc.length)
    {
      return overWriteDesc[0];
    } else
    {
      return overWriteDesc[i];
    }
  }

  /**
   * Tries overwrite labels, then codes, with the same fallback to 0 as the after-copy lookup.
   */
  public static int getOverWriteByDesc(String tt)
  {
    if (tt == null)
    {
      return 0;
    }

    // try by description
    for (int i = 0; i < overWriteDesc.length; i++)
    {
      if (overWriteDesc[i].equalsIgnoreCase(tt))
      {
        return i;
      }
    }

    // If this fails, try by code
    return getOverWriteByCode(tt);

  }


	/**
	 * Loads the same settings as loadXML except the two datasource fields, and applies the same
	 * remove-flag rule to turn nothing into delete.
	 */
	public void loadRep(Repository rep, IMetaStore metaStore, ObjectId id_jobentry, List<DatabaseMeta> databases, List<SlaveServer> slaveServers) throws KettleException
	{
		try
		{

			serverName = rep.getJobEntryAttributeString(id_jobentry, "servername");
			serverPort = rep.getJobEntryAttributeString(id_jobentry, "serverport");
			userName = rep.getJobEntryAttributeString(id_jobentry, "username");
			password = Encr.decryptPasswordOptionallyEncrypted(rep.getJobEntryAttributeString(id_jobentry, "password"));

			targetServerName = rep.getJobEntryAttributeString(id_jobentry, "targetservername");
			targetServerPort = rep.getJobEntryAttributeString(id_jobentry, "targetserverport");
			targetUserName = rep.getJobEntryAttributeString(id_jobentry, "targetusername");
			targetPassword = Encr.decryptPasswordOptionallyEncrypted(rep.getJobEntryAttributeString(id_jobentry, "targetpassword"));

			sftpDirectory = rep.getJobEntryAttributeString(id_jobentry, "sftpdirectory");
			sourceDirectory = rep.getJobEntryAttributeString(id_jobentry, "sourceDirectory");

			wildcard = rep.getJobEntryAttributeString(id_jobentry, "wildcard");

			createRemoteFolder = rep.getJobEntryAttributeBoolean(id_jobentry, "createRemoteFolder");

			boolean remove = rep.getJobEntryAttributeBoolean(id_jobentry, "remove");
			setAfterFTPS(getAfterSFTPPutByCode(Const.NVL(rep.getJobEntryAttributeString(id_jobentry, "aftersftpput"), "")));
			if (remove && getAfterFTPS() == AFTER_FTPSPUT_NOTHING)
			{
				setAfterFTPS(AFTER_FTPSPUT_DELETE);
			}

			destinationfolder = rep.getJobEntryAttributeString(id_jobentry, "destinationfolder");

			createDestinationFolder = rep.getJobEntryAttributeBoolean(id_jobentry, "createdestinationfolder");
			successWhenNoFile = rep.getJobEntryAttributeBoolean(id_jobentry, "successWhenNoFile");
			setOverWrite(getOverWriteByCode(Const.NVL(rep.getJobEntryAttributeString(id_jobentry, "overwrite"), "")));

		} catch (KettleException dbe)
		{
			throw new KettleException("Unable to load job entry of type 'SFTPPUT' from the repository for id_jobentry=" + id_jobentry, dbe);
		}
	}


	/**
	 * Attribute names mirror those read by loadRep. Only KettleDatabaseException is wrapped into a
	 * KettleException.
	 */
	public void saveRep(Repository rep, IMetaStore metaStore, ObjectId id_job) throws KettleException
	{
		try
		{

			rep.saveJobEntryAttribute(id_job, getObjectId(), "servername", serverName);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "serverport", serverPort);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "username", userName);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "password", Encr.encryptPasswordIfNotUsingVariables(password));

			rep.saveJobEntryAttribute(id_job, getObjectId(), "targetservername", targetServerName);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "targetserverport", targetServerPort);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "targetusername", targetUserName);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "targetpassword", Encr.encryptPasswordIfNotUsingVariables(targetPassword));

			rep.saveJobEntryAttribute(id_job, getObjectId(), "sftpdirectory", sftpDirectory);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "sourceDirectory", sourceDirectory);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "wildcard", wildcard);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "aftersftpput", getAfterSFTPPutCode(getAfterFTPS()));
			rep.saveJobEntryAttribute(id_job, getObjectId(), "createRemoteFolder", createRemoteFolder);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "destinationfolder", destinationfolder);

			rep.saveJobEntryAttribute(id_job, getObjectId(), "createdestinationfolder", createDestinationFolder);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "successWhenNoFile", successWhenNoFile);
			rep.saveJobEntryAttribute(id_job, getObjectId(), "overwrite", getOverWriteCode(getOverWrite()));

		} catch (KettleDatabaseException dbe)
		{
			throw new KettleException("Unable to load job entry of type 'SFTPPUT' to the repository for id_job=" + id_job, dbe);
		}
	}

	public void setCreateDestinationFolder(boolean createDestinationFolder)
	{
		this.createDestinationFolder = createDestinationFolder;
	}

	public boolean isCreateDestinationFolder()
	{
		return createDestinationFolder;
	}

	public void setSuccessWhenNoFile(boolean successWhenNoFile)
	{
		this.successWhenNoFile = successWhenNoFile;
	}

	public boolean isSuccessWhenNoFile()
	{
		return successWhenNoFile;
	}

	public void setDestinationFolder(String destinationfolderin)
	{
		destinationfolder = destinationfolderin;
	}

	public String getDestinationFolder()
	{
		return destinationfolder;
	}


	/**
	 * Returns the raw index. getAfterSFTPPutCode turns it into the stored code.
	 */
	public int getAfterFTPS()
	{
		return afterFTPS;
	}

	public void setAfterFTPS(int value)
	{
		afterFTPS = value;
	}

	/**
	 * Returns the target-server root directory kept in sftpDirectory.
	 */
	public String getScpDirectory()
	{
		return sftpDirectory;
	}

	public void setScpDirectory(String directory)
	{
		this.sftpDirectory = directory;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}



	public String getWildcard()
	{
		return wildcard;
	}

	public void setWildcard(String wildcard)
	{
		this.wildcard = wildcard;
	}

	/**
	 * @return Returns the source directory.
	 */
	public String getsourceDirectory()
	{
		return sourceDirectory;
	}

	/**
	 * @param sourceDirectory
	 *            The directory to set.
	 */
	public void setsourceDirectory(String sourceDirectory)
	{
		this.sourceDirectory = sourceDirectory;
	}


	public String getServerPort()
	{
		return serverPort;
	}

	public void setServerPort(String serverPort)
	{
		this.serverPort = serverPort;
	}



	/**
	 * @return the createRemoteFolder
	 */
	public boolean isCreateRemoteFolder()
	{
		return createRemoteFolder;
	}

	/**
	 * @param value
	 *            the createRemote Folder to set
	 */
	public void setCreateRemoteFolder(boolean value)
	{
		this.createRemoteFolder = value;
	}



	public String getTargetServerName()
	{
		return targetServerName;
	}

	public void setTargetServerName(String targetServerName)
	{
		this.targetServerName = targetServerName;
	}

	public String getTargetServerPort()
	{
		return targetServerPort;
	}

	public void setTargetServerPort(String targetServerPort)
	{
		this.targetServerPort = targetServerPort;
	}

	public String getTargetUserName()
	{
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName)
	{
		this.targetUserName = targetUserName;
	}

	public String getTargetPassword()
	{
		return targetPassword;
	}

	public void setTargetPassword(String targetPassword)
	{
		this.targetPassword = targetPassword;
	}




	/**
	 * @return the dataSource
	 */
	public String getDataSource()
	{
		return dataSource;
	}

	/**
	 * @param dataSource
	 *            the dataSource to set
	 */
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}


	/**
	 * @return the targetDataSource
	 */
	public String getTargetDataSource()
	{
		return targetDataSource;
	}

	/**
	 * @param targetDataSource
	 *            the targetDataSource to set
	 */
	public void setTargetDataSource(String targetDataSource)
	{
		this.targetDataSource = targetDataSource;
	}

	/**
	 * Entry point called by the job. It prepares logging and the mtime properties, runs executeftp
	 * on the source root, then saves the properties and writes totals in a finally block so they
	 * are produced even after a failure.
	 */
	public Result execute(Result previousResult, int nr) throws KettleException
	{
		// The incoming Result object itself is changed and returned. It starts as failed until
		// executeftp reports success.
		Result result = previousResult;
		result.setResult(false);
		long filesput = 0;

		// Fresh counters per run, so totals from an earlier execute on the same instance do not
		// carry over.
		data = new FileLogData();
		startTime = new Date().getTime();
		// Any failure to read the batch number is swallowed, leaving batchid unchanged: null on a
		// new instance, or the value from the previous run.
		try{
			batchid = getParentJob().getBatchNum();
		}catch (Exception e){
		}

		if (parentJobMeta.getNamedClusterEmbedManager() != null)
		{
			parentJobMeta.getNamedClusterEmbedManager().passEmbeddedMetastoreKey(this, parentJobMeta.getEmbeddedMetastoreProviderKey());
		}

		if (log.isDetailed())
		{
			logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.StartJobEntry"));
		}


		// Appenders are attached per run so each batch writes under <kettle log path>/<batchid>/.
		// A null batchid is concatenated as the text "null". A failure here is swallowed, leaving
		// some loggers without a file.
		try{
			// Appenders of the last run are removed first. Without that, each run would add another
			// file appender and lines would repeat.
			countSuccesslog.removeAllAppenders();
			countErrorlog.removeAllAppenders();
			errorlog.removeAllAppenders();
			countSuccesslog.addAppender(new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath() + File.separator + batchid + File.separator +"transsuccesscount.log"));
			countErrorlog.addAppender(new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath() + File.separator + batchid + File.separator +"transerrorcount.log"));
			errorlog.addAppender(new FileAppender(new SimpleLayout(), ClassPathUtil.getKettleLogPath() + File.separator + batchid + File.separator +"transerror.log"));
		}catch (Exception e){
		}
		InputStream proin = null;
		FileOutputStream fos = null;
		String md5path;
		// The properties file sits in the run temp folder named by batchid.split("_")[1]. For
		// example, "run_17_a" gives folder 17. When that folder is absent, the path is rewritten
		// from jobruntemp to jobtemp. A batchid without an underscore throws here, outside any
		// try.
		if(batchid!=null){
			md5path = ClassPathUtil.getJobrunTempPath()+File.separator+batchid.split("_")[1]+File.separator;
			File file = new File(md5path);
			if(file.exists()==false){
				md5path = md5path.replace("jobruntemp","jobtemp" )+"sftp_download.properties";
			}else{
				md5path = md5path+"sftp_download.properties";
			}

		}else{
			// Without a batch id the properties file sits directly under the run temp path, and
			// that path is logged.
			md5path = ClassPathUtil.getJobrunTempPath()+"sftp_download.properties";
			logBasic(md5path);
		}

		try
		{
			// Get real source directory
			sourceDirectory = environmentSubstitute(sourceDirectory);

			sourceDirectory = normalizePath(sourceDirectory);
			// A null sourceDirectory or sftpDirectory makes normalizePath throw. The catch below
			// turns that into an error result.
			sftpDirectory = normalizePath(sftpDirectory);

			if(destinationfolder != null){
				destinationfolder = normalizePath(destinationfolder);
			}

			//更新标示
			pro = new Properties();

			// Creating the file when missing lets the first run load an empty property set. The
			// parent folder is not created, so createNewFile throws if it is absent.
			File file = new File(md5path);
			if (!file.exists()) {
				file.createNewFile();
			}
			proin = new BufferedInputStream(new FileInputStream(md5path));
			pro.load(proin);
			proin.close();
			// The normalized source root is both the start path and, after substitution, the root
			// that executeftp replaces when building mirrored paths.
			result = executeftp(sourceDirectory, result, filesput);

		} catch (Exception e)
		{
			// The return below completes only after the finally block has stored the properties
			// and written the totals.
			e.printStackTrace();
			result.setNrErrors(1);
			result.setResult(false);
			return result;

		}finally {

			// Properties are stored even after a failure, so mtimes recorded for files copied
			// before the error still count next run. If the failure came before pro was created,
			// the store throws and is only printed.
			try {
				fos = new FileOutputStream(new File(md5path));
				pro.store(fos, null);
				fos.close();
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				// Final success line:
				// total#epoint#length#epoint#seconds#epoint#adds#epoint#updates#epoint#0. For
				// example, 3 adds and 2 updates after 40 seconds give
				// "5#epoint#<length>#epoint#40#epoint#3#epoint#2#epoint#0". The line is written
				// only when at least one file was added or updated.
				if (data.addCount + data.updateCount > 0) {
					StringBuffer successCount = new StringBuffer();
					successCount.append(data.addCount + data.updateCount).append("#epoint#");
					successCount.append(data.totalLength).append("#epoint#");
					endTime = (new Date().getTime() - startTime) / 1000;
					successCount.append(endTime).append("#epoint#");
					successCount.append(data.addCount).append("#epoint#");
					successCount.append(data.updateCount).append("#epoint#").append(0);
					countSuccesslog.info(successCount.toString());
				}

				// Error totals use the same six-field layout with the error counters and
				// errorTotalLength. They are written only when an add or update failed.
				if (data.errorAddCount + data.errorUpdateCount > 0) {
					StringBuffer errorCount = new StringBuffer();

					errorCount.append(data.errorAddCount + data.errorUpdateCount).append("#epoint#");
					errorCount.append(data.errorTotalLength).append("#epoint#");
					endTime = (new Date().getTime() - startTime) / 1000;
					errorCount.append(endTime).append("#epoint#");
					errorCount.append(data.errorAddCount).append("#epoint#");
					errorCount.append(data.errorUpdateCount).append("#epoint#").append(0);
					countErrorlog.info(errorCount.toString());
				}

				// Timers are milliseconds divided by 1000 as long, so 2999 ms prints as 2 seconds.
				// The last figure is endTime as last computed.
				logBasic("sftp登录耗时："+loginTime/1000+"秒");
				logBasic("md5计算耗时："+md5Time/1000+"秒");
				logBasic("md5比对耗时："+md5CompareTime/1000+"秒");
				logBasic("删除比对耗时："+deleteCompareTime/1000+"秒");
				logBasic("总耗时："+endTime+"秒");

			}
		}
		return result;
	}

	/**
	 * Processes one source directory, sourcePath, and recurses into its subdirectories. Every call
	 * reads and updates the shared data, pro, timers and result. It returns that same result with
	 * success set only if this directory and all subdirectories finished without an exception.
	 */
	private Result executeftp(String sourcePath, Result result, long filesput)
	{
		SFTPSyncClient sftpclient = null;
		SFTPSyncClient targetSftpclient = null;

		String realServerName = environmentSubstitute(serverName);
		String realServerPort = environmentSubstitute(serverPort);
		String realUsername = environmentSubstitute(userName);
		// Decryption runs after substitution, so a variable may hold an encrypted password.
		String realPassword = Encr.decryptPasswordOptionallyEncrypted(environmentSubstitute(password));

		String realTargetServerName = environmentSubstitute(targetServerName);
		String realTargetServerPort = environmentSubstitute(targetServerPort);
		String realTargetUsername = environmentSubstitute(targetUserName);
		String realTargetPassword = Encr.decryptPasswordOptionallyEncrypted(environmentSubstitute(targetPassword));

		String realsourceDirString = environmentSubstitute(sftpDirectory);
		String realsourceDirectory = environmentSubstitute(sourceDirectory);

		// Key file and passphrase are always null here, so login is given only the password.
		String realKeyFilename = null;
		String realPassPhrase = null;

		String realDestinationFolder = environmentSubstitute(getDestinationFolder());

		String sourceDirString = null;
		// Set when a subdirectory fails, so the end of this directory does not report success.
		boolean subFailed = false;
		try
		{
			Long ctime = new Date().getTime();
			// create sftp client to host ...
			sftpclient = new SFTPSyncClient(InetAddress.getByName(realServerName), Const.toInt(realServerPort, 22), realUsername, realKeyFilename, realPassPhrase);
			if (log.isDetailed())
			{
				logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.OpenedConnection", new String[] { realServerName, "" + realServerPort, realUsername }));
			}

			// login to ssh ...
			sftpclient.login(realPassword);

			targetSftpclient = new SFTPSyncClient(InetAddress.getByName(realTargetServerName), Const.toInt(realTargetServerPort, 22), realTargetUsername, realKeyFilename,realPassPhrase);
			if (log.isDetailed())
			{
				logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.OpenedConnection", new String[] { realTargetServerName, "" + realTargetServerPort, realTargetUsername }));
			}

			// login to target ssh ...
			targetSftpclient.login(realTargetPassword);

			// Login time for both servers is added to loginTime in milliseconds; recursive calls add
			// theirs too.
			loginTime += (new Date().getTime() -ctime);


			// create destination folder (if necessary)
			if (first && afterFTPS == AFTER_FTPSPUT_MOVE)
			{
				// The root destination folder is created on the source server, not the target, and
				// only on the first move-mode call, because first is cleared right after.
				if (!sftpclient.folderExists(realDestinationFolder))
				{
					sftpclient.createFolder(realDestinationFolder);
				}
				first = false;
			}

			// Each call changes the source client into its own directory before listing it, since
			// the connection is new.
			sftpclient.chdir(sourcePath);
			ChannelSftp.LsEntry[] filelist = sftpclient.dirDetails();
			// A null listing is treated as an empty directory. In compare mode every plain file in
			// the mirrored target directory is then deleted, and the call reports success.
			if (filelist == null)
			{
				//删除目标服务器某一目录下的所有文件
				if(afterFTPS == AFTER_FTPSPUT_COMPARE){

					// String.replace swaps every occurrence of the source root. For example,
					// "/in/a" with roots "/in" and "/out" gives "/out/a".
					String targetFilename = sourcePath.replace(realsourceDirectory, realsourceDirString);
					targetSftpclient.chdir(targetFilename);
					ChannelSftp.LsEntry[] tname = targetSftpclient.dirDetails();
					if(tname != null){
						for(int k = 0; k < tname.length; k++){
							if(!tname[k].getAttrs().isDir()){
								System.out.println("删除文件：" + tname[k].getFilename());
								try {
									// Deletion uses the bare name relative to the directory just
									// entered. A failure is counted in errorDeleteCount rather
									// than thrown.
									targetSftpclient.delete(tname[k].getFilename());
									data.deleteCount = data.deleteCount + 1;
								}catch (Exception e)
								{
									data.errorDeleteCount = data.errorDeleteCount + 1;

								}

								// A progress line is written whenever adds, updates and deletes
								// together reach a multiple of 500. For example, 300 + 150 + 50
								// logs, while 501 does not. The fields are total, length, seconds,
								// adds, updates and deletes.
								if (data.addCount + data.updateCount + data.deleteCount > 0 && (data.addCount + data.updateCount + data.deleteCount) % 500 == 0) {
									StringBuffer successCount = new StringBuffer();

									successCount.append(data.addCount + data.updateCount+data.deleteCount).append("#epoint#");
									successCount.append(data.totalLength).append("#epoint#");
									endTime = (new Date().getTime() - startTime) / 1000;
									successCount.append(endTime).append("#epoint#");
									successCount.append(data.addCount).append("#epoint#");
									successCount.append(data.updateCount).append("#epoint#").append(data.deleteCount);
									countSuccesslog.info(successCount.toString());
								}

								// This error line has five fields: total errors, errorTotalLength,
								// seconds, errorAddCount and errorDeleteCount.
								if (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount > 0 &&  (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount) % 500 == 0) {
									StringBuffer errorCount = new StringBuffer();

									errorCount.append(data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount).append("#epoint#");
									errorCount.append(data.errorTotalLength).append("#epoint#");
									endTime = (new Date().getTime() - startTime) / 1000;
									errorCount.append(endTime).append("#epoint#");
									errorCount.append(data.errorAddCount).append("#epoint#");
									errorCount.append(data.errorDeleteCount);
									countErrorlog.info(errorCount.toString());
								}
							}
						}

					}

				}


				result.setResult(true);

				if (log.isDetailed())
					logDetailed(BaseMessages.getString(PKG, "JobSFTP.Log.Found", "0"));
			} else
			{
				// Declared outside the loop and recompiled from wildcard for each file entry. It
				// stays null when no wildcard is set.
				Pattern pattern = null;
				// Checking isStopped on each entry lets a stopped job end the loop early.
				// Unprocessed entries are then skipped without counting as errors.
				for (int i = 0; i < filelist.length && !parentJob.isStopped(); i++)
				{
					boolean getIt = true;

					sourceDirString = normalizePath(sourcePath);
					String sourceFilename = sourceDirString + "/" + filelist[i].getFilename();


					// Both paths are derived from the absolute source path. With source root
					// "/in", destination "/done" and target root "/out", the file "/in/a/x.txt"
					// gives "/done/a/x.txt" and "/out/a/x.txt".
					String moveFilename = sourceFilename.replace(realsourceDirectory, realDestinationFolder);
					String targetFilename = sourceFilename.replace(realsourceDirectory, realsourceDirString);

					// Stays empty unless the compare check below parses the file's mtime.
					String modifytime = "";

					//删除目标服务器上源服务没有的文件
					if (afterFTPS == AFTER_FTPSPUT_COMPARE && first){
						// This pass compares only the two root directories. Since first stays true
						// in compare mode, it runs again for every listed entry of every
						// directory. It moves both clients into the roots, and later steps use
						// absolute paths or change directory again.
						sftpclient.chdir(realsourceDirectory);
						targetSftpclient.chdir(realsourceDirString);
						ChannelSftp.LsEntry[] sname = sftpclient.dirDetails();
						ChannelSftp.LsEntry[] tname = targetSftpclient.dirDetails();
						if(tname != null){
							// A plain target file is deleted when no source entry has its exact
							// name: the inner loop breaks on a match and deletes only after
							// reaching the last source entry unmatched. With source [a, b] and
							// target [a, c], only c is deleted. Target directories are never
							// removed.
							for(int k = 0; k < tname.length; k++){
								if(!tname[k].getAttrs().isDir()){

									if(sname!=null){
										for (int l = 0; l < sname.length; l++){
											if(tname[k].getFilename().equals(sname[l].getFilename())){
												break;
											}
											if(l == (sname.length-1)){
												if(!sname[l].getFilename().equals(tname[k].getFilename())){

													try {
														targetSftpclient.delete(tname[k].getFilename());
														data.deleteCount = data.deleteCount + 1;
													}catch (Exception e)
													{
														data.errorDeleteCount = data.errorDeleteCount + 1;

													}
												}
											}
										}
									}else{
										try {
											// With no source listing at all, every plain file in
											// the target root is deleted.
											targetSftpclient.delete(tname[k].getFilename());
											data.deleteCount = data.deleteCount + 1;
										}catch (Exception e)
										{
											data.errorDeleteCount = data.errorDeleteCount + 1;

										}
									}

									// Same 500-step progress rule as above, checked after each
									// target file examined.
									if (data.addCount + data.updateCount + data.deleteCount > 0 && (data.addCount + data.updateCount + data.deleteCount) % 500 == 0) {
										StringBuffer successCount = new StringBuffer();

										successCount.append(data.addCount + data.updateCount+data.deleteCount).append("#epoint#");
										successCount.append(data.totalLength).append("#epoint#");
										endTime = (new Date().getTime() - startTime) / 1000;
										successCount.append(endTime).append("#epoint#");
										successCount.append(data.addCount).append("#epoint#");
										successCount.append(data.updateCount).append("#epoint#").append(data.deleteCount);
										countSuccesslog.info(successCount.toString());
									}

									if (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount > 0 &&  (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount) % 500 == 0) {
										StringBuffer errorCount = new StringBuffer();

										errorCount.append(data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount).append("#epoint#");
										errorCount.append(data.errorTotalLength).append("#epoint#");
										endTime = (new Date().getTime() - startTime) / 1000;
										errorCount.append(endTime).append("#epoint#");
										errorCount.append(data.errorAddCount).append("#epoint#");
										errorCount.append(data.errorDeleteCount);
										countErrorlog.info(errorCount.toString());
									}


								}

							}

						}
					}

					// Directory entries are never copied as files. They are mirrored on the
					// target, optionally on the move destination, then processed by recursion.
					if (filelist[i].getAttrs().isDir()) //下级目录
					{
						getIt = false;

						if (!Utils.isEmpty(sourceDirString))
						{
							//判断目标文件夹是否存在
							boolean existfolder = targetSftpclient.folderExists(targetFilename);
							if (!existfolder)
							{
								if (!isCreateRemoteFolder())
								{
									throw new KettleException(BaseMessages.getString(PKG, "SFTPSync.Error.CanNotFindRemoteFolder", sourceDirString));
								}
								if (log.isDetailed())
								{
									logDetailed(BaseMessages.getString(PKG, "SFTPSync.Error.CanNotFindRemoteFolder", sourceDirString));
								}

								//创建目录
								targetSftpclient.createFolder(targetFilename);

								if (log.isDetailed())
								{
									logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.RemoteFolderCreated", sourceDirString));
								}
							}

							if (log.isDetailed())
							{
								logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.ChangedDirectory", sourceDirString));
							}
						}

						// create destination folder (if necessary)
						if (afterFTPS == AFTER_FTPSPUT_MOVE)
						{
							// In move mode an empty destination folder ends this call at once with
							// an error. The finally block still disconnects both clients.
							if (Utils.isEmpty(realDestinationFolder))
							{
								logError(BaseMessages.getString(PKG, "JobSSH2PUT.Log.DestinatFolderMissing"));

								result.setNrErrors(1);
								result.setResult(false);
								return result;
							}

							try
							{
								// The mirrored move folder lives on the source server. When it is
								// missing and createDestinationFolder is off, the call returns an
								// error before recursing.
								if (!sftpclient.folderExists(moveFilename))
								{
									if (!createDestinationFolder)
									{
										logError(BaseMessages.getString(PKG, "JobSSH2PUT.Log.DestinatFolderNotExist", moveFilename));

										result.setNrErrors(1);
										result.setResult(false);
										return result;
									}

									sftpclient.createFolder(moveFilename);
								}
							} catch (Exception e)
							{
								// Wrapping sends any client error here to the outer catch, which
								// marks this directory as failed.
								throw new KettleException(e);
							}
						}

						//删除目标目录中源目录没有的文件
						long cdtime = new Date().getTime();
						// Same pass for the subdirectory. Both clients change into the mirrored
						// pair of directories, then target files with no same-named source entry
						// are deleted by bare name. The time spent is added to deleteCompareTime.
						if(afterFTPS == AFTER_FTPSPUT_COMPARE){

							sftpclient.chdir(sourceFilename);
							targetSftpclient.chdir(targetFilename);
							ChannelSftp.LsEntry[] sname = sftpclient.dirDetails();
							ChannelSftp.LsEntry[] tname = targetSftpclient.dirDetails();
							if(tname != null){
								for(int k = 0; k < tname.length; k++){
									if(!tname[k].getAttrs().isDir()){

										if(sname!=null){
											for (int l = 0; l < sname.length; l++){
												if(tname[k].getFilename().equals(sname[l].getFilename())){
													break;
												}
												if(l == (sname.length-1)){
													if(!sname[l].getFilename().equals(tname[k].getFilename())){

														try {
															// Deletion by bare name works because the target
															// client was just moved into targetFilename.
															targetSftpclient.delete(tname[k].getFilename());
															data.deleteCount = data.deleteCount + 1;
														}catch (Exception e)
														{
															data.errorDeleteCount = data.errorDeleteCount + 1;

														}
													}
												}
											}
										}else{
											try {
												targetSftpclient.delete(tname[k].getFilename());
												data.deleteCount = data.deleteCount + 1;
											}catch (Exception e)
											{
												data.errorDeleteCount = data.errorDeleteCount + 1;
											}
										}

										if (data.addCount + data.updateCount + data.deleteCount > 0 && (data.addCount + data.updateCount + data.deleteCount) % 500 == 0) {
											StringBuffer successCount = new StringBuffer();

											successCount.append(data.addCount + data.updateCount+data.deleteCount).append("#epoint#");
											successCount.append(data.totalLength).append("#epoint#");
											endTime = (new Date().getTime() - startTime) / 1000;
											successCount.append(endTime).append("#epoint#");
											successCount.append(data.addCount).append("#epoint#");
											successCount.append(data.updateCount).append("#epoint#").append(data.deleteCount);
											countSuccesslog.info(successCount.toString());
										}

										if (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount > 0 &&  (data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount) % 500 == 0) {
											StringBuffer errorCount = new StringBuffer();

											errorCount.append(data.errorAddCount + data.errorUpdateCount + data.errorDeleteCount).append("#epoint#");
											errorCount.append(data.errorTotalLength).append("#epoint#");
											endTime = (new Date().getTime() - startTime) / 1000;
											errorCount.append(endTime).append("#epoint#");
											errorCount.append(data.errorAddCount).append("#epoint#");
											errorCount.append(data.errorDeleteCount);
											countErrorlog.info(errorCount.toString());
										}


									}

								}

							}
						}
						// The elapsed time is added even when compare is off, in which case it is
						// near zero.
						deleteCompareTime += (new Date().getTime() -cdtime);

						//下级文件夹递归
						String nextsourceDirString = sourceDirString + "/" + filelist[i].getFilename();
						// Each subdirectory is handled by a recursive call that opens its own pair
						// of connections and disconnects them on return. The shared result, counters
						// and times map carry the outcome; a failed subdirectory is remembered.
						subFailed = !executeftp(nextsourceDirString, result, filesput).getResult() || subFailed;

					} else
					{
						// Recompiling per entry means an invalid expression throws
						// PatternSyntaxException at the first file, ending this directory through
						// the outer catch.
						if (wildcard != null)
						{
							// create the pattern to match
							pattern = Pattern.compile(wildcard);
						}

						if (pattern != null)
						{
							// files matching the pattern are skipped
							Matcher matcher = pattern.matcher(filelist[i].getFilename());
							// matches needs the whole name to match. With ".*\.tmp", "a.tmp" is
							// skipped but "a.tmp.bak" is copied.
							getIt = !matcher.matches();
						}

						//对文件做更新判断
						if (getIt && afterFTPS == AFTER_FTPSPUT_COMPARE)
						{
							// Locale.ENGLISH parses English day and month names. The pattern
							// requires the literal text CST, so an mtime string with another zone
							// name throws ParseException and ends this directory through the outer
							// catch.
							SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss 'CST' yyyy", Locale.ENGLISH);

							modifytime = EpointDateUtil.convertDate2String(dateFormat.parse(filelist[i].getAttrs().getMtimeString()), "yyyy-MM-dd HH:mm:ss");
							// A file is skipped only when a non-empty stored mtime equals the
							// current one. Unknown or changed files are copied and recorded after
							// success.
							String lastModifytime = pro.getProperty(sourceFilename);
							if (lastModifytime != null && !"".equals(lastModifytime)) {
								if (modifytime.equals(lastModifytime)) {
									//没有更新，不做动作
									getIt = false;

								}
							}

						}
					}
					if (getIt)
					{


						if (log.isDebug())
						{
							logDebug(BaseMessages.getString(PKG, "SFTPSync.Log.PuttingFile", sourceFilename, sourceDirString));
						}

            // In rename mode, an existing target name gets a numbered suffix. k counts up until an
            // unused name is found.
            if (AFTER_OVERWRITE_RENAME == overWrite &&  targetSftpclient.fileExists(targetFilename))
            {
              int k =1;

              String oldTargetFilename = targetFilename;
              while (true) {
                if (targetFilename.contains(".")) {
                  StringBuilder st = new StringBuilder(oldTargetFilename);
                  // The suffix goes before the last dot of the whole path. "/out/r.txt" becomes
                  // "/out/r - 副本(1).txt", then "(2)" if that exists too. A path with no dot gets
                  // the suffix appended.
                  st.insert(oldTargetFilename.lastIndexOf("."), " - 副本(" + k + ")");
                  targetFilename = st.toString();
                } else {
                  targetFilename = oldTargetFilename + " - 副本(" + k + ")";
                }

                if (!targetSftpclient.fileExists(targetFilename)) {
                  break;
                } else {
                  k++;
                }
              }
            }

            boolean isUpdate = false;

            // Only overwrite mode with an existing target counts as an update. After a rename the
            // name is new, so the copy counts as an add.
            if(AFTER_OVERWRITE_OVERWRITE == overWrite && targetSftpclient.fileExists(targetFilename)){
                isUpdate = true;
            }

						try
            {

              // The source stream is handed straight to the target put, so the file passes through
              // this process without a local copy.
              InputStream in = sftpclient.getInputStream(sourceFilename, new SFTPMonitor());

              targetSftpclient.putFile(in, targetFilename, new SFTPMonitor(),isUpdate);

              // Adds the static FileLogData.size divided by 1024.0. That value is set outside this
              // class.
              data.totalLength += FileLogData.size / (1024.0);
              if(isUpdate){
                data.updateCount =  data.updateCount+1;
              }else{
                data.addCount =  data.addCount +1;
              }

							if (log.isDetailed())
							{
								logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.TransferedFile", sourceFilename));
							}

							// The post-copy action runs only after a successful put. If the action
							// throws, the file is still counted as a failed add or update below,
							// although it was copied.
							switch (getAfterFTPS())
							{
							case AFTER_FTPSPUT_DELETE:
								// Delete source file
								sftpclient.delete(sourceFilename);
								if (log.isDetailed())
								{
									logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.DeletedFile", sourceFilename));
								}
								break;
							case AFTER_FTPSPUT_MOVE:

                // Rename mode picks a free name inside the move folder on the source server with
                // the same suffix rule as the target copy.
                if(AFTER_OVERWRITE_RENAME == overWrite &&  sftpclient.fileExists(moveFilename))
                {
                  int j =1;

                  String oldMoveFilename = moveFilename;
                  while (true) {
                    if (moveFilename.contains(".")) {
                      StringBuilder st = new StringBuilder(oldMoveFilename);
                      st.insert(oldMoveFilename.lastIndexOf("."), " - 副本(" + j + ")");
                      moveFilename = st.toString();
                    } else {
                      moveFilename = oldMoveFilename + " - 副本(" + j + ")";
                    }

                    if (!sftpclient.fileExists(moveFilename)) {
                      break;
                    } else {
                      j++;
                    }
                  }
                }

								// renameFile moves the file within the source server into the
								// mirrored destination folder.
								sftpclient.renameFile(sourceFilename, moveFilename);

								if (log.isDetailed())
								{
									logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.FileMoved", sourceFilename, moveFilename));
								}
								break;

							  //更新时间比较
								case AFTER_FTPSPUT_COMPARE:
									// The mtime is stored only after a successful copy, so a
									// failed file is retried next run. This case falls through to
									// default, which only breaks.
									pro.setProperty(sourceFilename, modifytime);
									if (log.isDetailed())
									{
										logDetailed(BaseMessages.getString(PKG, "SFTPSync.Log.Compare", sourceFilename, moveFilename));
									}
								default:
									break;
							}

						} catch (Exception e)
						{
              // A failed file is counted by whether it was meant to update or add. Its log line
              // reads source#epoint#target#epoint##epoint#exception.
              if(isUpdate) {
                data.errorUpdateCount=  data.errorUpdateCount+1;
              }else{
                data.errorAddCount = data.errorAddCount+1;

              }
							StringBuffer strBuf = new StringBuffer();
							strBuf.append(sourceFilename).append(  "#epoint#");
							strBuf.append(targetFilename).append( "#epoint#");
							strBuf.append("").append("#epoint#");
							strBuf.append(e);
							errorlog.info(strBuf.toString());

							logError(BaseMessages.getString(PKG, "SFTPSync.Exception", e.getMessage()));

						}finally {

							// Checked after every attempted file, success or failure. This error
							// line has six fields, including errorUpdateCount before
							// errorDeleteCount.
							if (data.addCount + data.updateCount+data.deleteCount > 0 && (data.addCount + data.updateCount+data.deleteCount) % 500 == 0) {
								StringBuffer successCount = new StringBuffer();

                successCount.append(data.addCount + data.updateCount+data.deleteCount).append("#epoint#");
								successCount.append(data.totalLength).append("#epoint#");
								endTime = (new Date().getTime() - startTime) / 1000;
								successCount.append(endTime).append("#epoint#");
								successCount.append(data.addCount).append("#epoint#");
                successCount.append(data.updateCount).append("#epoint#").append(data.deleteCount);
								countSuccesslog.info(successCount.toString());
							}

							if (data.errorAddCount + data.errorUpdateCount+data.errorDeleteCount > 0 &&  (data.errorAddCount + data.errorUpdateCount+data.errorDeleteCount) % 500 == 0) {
								StringBuffer errorCount = new StringBuffer();

                errorCount.append(data.errorAddCount + data.errorUpdateCount+data.errorDeleteCount).append("#epoint#");
								errorCount.append(data.errorTotalLength).append("#epoint#");
								endTime = (new Date().getTime() - startTime) / 1000;
								errorCount.append(endTime).append("#epoint#");
								errorCount.append(data.errorAddCount).append("#epoint#");
								errorCount.append(data.errorUpdateCount).append("#epoint#").append(data.errorDeleteCount);
								countErrorlog.info(errorCount.toString());
							}
						}
					}

				}
				// Per-file transfer errors are counted and logged but do not change the result.
				// Only a failed subdirectory makes this directory fail.
				result.setResult(!subFailed);

			}
		} catch (Exception e)
		{
			// Any exception ends processing of this directory. The error count is set to 1, not
			// incremented, and the result marked failed.
			result.setNrErrors(1);
			result.setResult(false);
			logError(BaseMessages.getString(PKG, "SFTPSync.Exception", e.getMessage()));
			logError(Const.getStackTracker(e));

		} finally
		{
			// close connection, if possible
			try
			{
				// Each call owns and closes its own two connections. Disconnect errors are ignored
				// so they cannot replace the result.
				if (sftpclient != null)
				{
					sftpclient.disconnect();
				}
				if (targetSftpclient != null )
				{
					targetSftpclient.disconnect();
				}
			} catch (Exception e)
			{
				// ignore it
			}

		}


		return result;
	}

	/**
	 * Returning true lets the job branch on this entry's success or failure.
	 */
	public boolean evaluates()
	{
		return true;
	}

	/**
	 * Backslashes become slashes, trailing slashes are removed and a leading slash is added.
	 * "in\sub\" becomes "/in/sub", and "/" becomes "" and then "/". A null path throws
	 * NullPointerException.
	 */
	public String normalizePath(String path) throws Exception
	{

		path = path.replaceAll("\\\\", "/");

		while (path.endsWith("\\") || path.endsWith("/"))
		{

			path = path.substring(0, path.length() - 1);
		}

		if (!(path.startsWith("/") || path.startsWith("\\")))
		{

			path = "/" + path;
		}

		return path;
	}

	/**
	 * Only the source server is reported as a resource, after variable substitution with the job's
	 * variables.
	 */
	@Override
	public List<ResourceReference> getResourceDependencies(JobMeta jobMeta)
	{
		List<ResourceReference> references = super.getResourceDependencies(jobMeta);
		if (!Utils.isEmpty(serverName))
		{
			String realServerName = jobMeta.environmentSubstitute(serverName);
			ResourceReference reference = new ResourceReference(this);
			reference.getEntries().add(new ResourceEntry(realServerName, ResourceEntry.ResourceType.SERVER));
			references.add(reference);
		}
		return references;
	}

	/**
	 * Validation covers the source side only: server name, source directory, user name, password
	 * and an integer port. Target settings are not checked here.
	 */
	public void check(List<CheckResultInterface> remarks, JobMeta jobMeta, VariableSpace space, Repository repository, IMetaStore metaStore)
	{

		JobEntryValidatorUtils.andValidator().validate(this, "serverName", remarks,
				AndValidator.putValidators(JobEntryValidatorUtils.notBlankValidator()));
		JobEntryValidatorUtils.andValidator().validate(this, "sourceDirectory", remarks,
				AndValidator.putValidators(JobEntryValidatorUtils.notBlankValidator(), JobEntryValidatorUtils.fileExistsValidator()));
		JobEntryValidatorUtils.andValidator().validate(this, "userName", remarks,
				AndValidator.putValidators(JobEntryValidatorUtils.notBlankValidator()));
		JobEntryValidatorUtils.andValidator().validate(this, "password", remarks,
				AndValidator.putValidators(JobEntryValidatorUtils.notNullValidator()));
		JobEntryValidatorUtils.andValidator().validate(this, "serverPort", remarks, AndValidator.putValidators(JobEntryValidatorUtils.integerValidator()));

	}

	/**
	 * Returns the overwrite index. getOverWriteCode turns it into the stored code.
	 */
	public int getOverWrite() {
    return overWrite;
  }

  public void setOverWrite(int overWrite) {
    this.overWrite = overWrite;
  }



}
