/*
 * Wraps JSch for one SFTP connection. The constructor records the host, port and user, and
 * registers a key file if one is given. login must run before any other call, because it creates
 * the session and the sftp channel that every file operation uses; disconnect closes both.
 * Relative paths resolve against the folder last set by chdir. Lookup failures in stat become
 * null, so the exists checks answer false instead of throwing.
 */
package com.quaralia.etl.trans.step.sftpsync;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SFTP 客户端：一次登录一个会话与一个 sftp 通道，SFTPSync 源端与目标端各用一个
 */
public class SFTPSyncClient
{
    /**
     * One JSch per client, so an identity added here does not reach the other client in a sync.
     */
    private JSch jsch = new JSch();

    private String host;

    private int port;

    private String userName;

    private Session session;

    private ChannelSftp channel;

    /**
     * The key file, when given, is offered with its pass phrase before the password.
     */
    public SFTPSyncClient(InetAddress address, int port, String userName, String keyFilename, String passPhrase)
            throws JSchException
    {
        // The address is kept as a literal IP string, so the session connects without a name
        // lookup.
        this.host = address.getHostAddress();
        this.port = port;
        this.userName = userName;
        // Without a key file, authentication relies on the password alone.
        if (keyFilename != null)
        {
            jsch.addIdentity(keyFilename, passPhrase);
        }
    }

    public void login(String password) throws JSchException
    {
        // Each call builds a new session and channel and replaces the stored ones.
        session = jsch.getSession(userName, host, port);
        if (password != null)
        {
            session.setPassword(password);
        }
        Properties config = new Properties();
        // Host keys are not checked, so a host absent from known_hosts still connects.
        config.put("StrictHostKeyChecking", "no");
        session.setConfig(config);
        session.connect();
        channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect();
    }

    public void chdir(String dirToChangeTo) throws SftpException
    {
        channel.cd(dirToChangeTo);
    }

    /**
     * The current folder's entries without "." and ".."; null when there are none.
     */
    public ChannelSftp.LsEntry[] dirDetails() throws SftpException
    {
        List<ChannelSftp.LsEntry> entries = new ArrayList<ChannelSftp.LsEntry>();
        // ls returns raw objects, each cast to LsEntry. "." and ".." are dropped so callers never
        // recurse into them.
        for (Object item : channel.ls("."))
        {
            ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) item;
            if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename()))
            {
                entries.add(entry);
            }
        }
        // An empty folder gives null rather than an empty array, so callers must test for null.
        return entries.isEmpty() ? null : entries.toArray(new ChannelSftp.LsEntry[0]);
    }

    private SftpATTRS stat(String path)
    {
        try
        {
            // Any SftpException, whether a missing path or denied access, yields null.
            return channel.stat(path);
        }
        catch (SftpException e)
        {
            return null;
        }
    }

    public boolean folderExists(String foldername)
    {
        SftpATTRS attrs = stat(foldername);
        // Both exists checks answer false for a missing path. Each accepts only its own kind of
        // entry.
        return attrs != null && attrs.isDir();
    }

    public boolean fileExists(String filename)
    {
        SftpATTRS attrs = stat(filename);
        return attrs != null && !attrs.isDir();
    }

    /**
     * Creates the folder and any missing folders above it.
     */
    public void createFolder(String foldername) throws SftpException
    {
        // Absolute paths build from "" and relative ones from ".". Empty parts from leading or
        // doubled slashes are skipped. Example: "/out/a" checks "/out" and then "/out/a"; "x/y"
        // checks "./x" and then "./x/y". Existing folders are left alone, so repeating the call is
        // harmless. An mkdir failure propagates.
        String path = foldername.startsWith("/") ? "" : ".";
        for (String part : foldername.split("/"))
        {
            if (part.isEmpty())
            {
                continue;
            }
            path += "/" + part;
            if (!folderExists(path))
            {
                channel.mkdir(path);
            }
        }
    }

    public InputStream getInputStream(String sourceFilename, SftpProgressMonitor monitor) throws SftpException
    {
        // The stream reports progress to the monitor as it is read; the caller must close it, as
        // putFile does.
        return channel.get(sourceFilename, monitor);
    }

    /**
     * Writes the stream to the path, replacing the file when overwrite is set, and closes the
     * stream, which ends a download monitor on it.
     */
    public void putFile(InputStream inputStream, String remoteFile, SftpProgressMonitor monitor, boolean overwrite)
            throws Exception
    {
        try
        {
            // Without overwrite, RESUME continues from the remote file's current length instead of
            // replacing it.
            channel.put(inputStream, remoteFile, monitor, overwrite ? ChannelSftp.OVERWRITE : ChannelSftp.RESUME);
        }
        finally
        {
            // The stream is closed even when put throws.
            inputStream.close();
        }
    }

    public void delete(String file) throws SftpException
    {
        channel.rm(file);
    }

    public void renameFile(String sourcefilename, String destinationfilename) throws SftpException
    {
        channel.rename(sourcefilename, destinationfilename);
    }

    public void disconnect()
    {
        // The null checks let disconnect run when login never ran or failed part way.
        if (channel != null)
        {
            channel.disconnect();
        }
        if (session != null)
        {
            session.disconnect();
        }
    }
}
