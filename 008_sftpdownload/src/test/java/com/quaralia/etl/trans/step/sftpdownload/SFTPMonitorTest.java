/*
 * Starts an in-process SFTP server on a temporary folder, downloads a 70000-byte file through an
 * SFTPMonitor, and checks that the static FileLogData.size holds that byte count. It then uploads
 * 10 bytes with another monitor and checks that the recorded size is unchanged.
 */
package com.quaralia.etl.trans.step.sftpdownload;

import static org.junit.Assert.assertEquals;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.SftpServer;

public class SFTPMonitorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDownloadRecordsItsSizeAndAnUploadDoesNot() throws Exception {
        File root = tmp.newFolder();
        Files.write(new File(root, "data.bin").toPath(), new byte[70000]);
        // Port 0 lets the server pick a free port, which getPort then reports to the client.
        SshServer server = SftpServer.start(0, root, "etl", "secret");
        Session session = new JSch().getSession("etl", "127.0.0.1", server.getPort());
        session.setPassword("secret");
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect();
        new FileLogData();
        channel.get("/data.bin", new ByteArrayOutputStream(), new SFTPMonitor());
        // size is static, so it is read from the class, not from any instance.
        assertEquals(70000, FileLogData.size);
        channel.put(new ByteArrayInputStream(new byte[10]), "/up.bin", new SFTPMonitor());
        // The upload through a monitor must leave the download's figure at 70000.
        assertEquals(70000, FileLogData.size);
        session.disconnect();
        server.stop(true);
    }
}
