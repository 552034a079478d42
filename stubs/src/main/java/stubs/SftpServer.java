/* Stand-in SFTP server launcher on Apache MINA SSHD, for the SFTP plug-ins to talk to. */
package stubs;

import java.io.File;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SFTP server on a loopback port serving ROOT as "/" to one user with a password.
 * {@code java stubs.SftpServer PORT ROOT USER PASSWORD}.
 */
public class SftpServer {
    public static SshServer start(int port, File root, String user, String password) throws Exception {
        root.mkdirs();
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((name, secret, session) -> user.equals(name) && password.equals(secret));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        SshServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("SFTP stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
        Thread.currentThread().join();
    }
}
