import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.quaralia.etl.trans.step.sftpdownload.FileLogData;
import com.quaralia.etl.trans.step.sftpdownload.SFTPMonitor;

/**
 * Downloads one file over SFTP with JSch, watched by SFTPMonitor, and prints the size the monitor
 * recorded. java -cp "lib/*" 008_sftpdownload/example/SftpDownload.java HOST PORT USER PASSWORD REMOTE LOCAL
 */
public class SftpDownload {
    public static void main(String[] args) throws Exception {
        Session session = new JSch().getSession(args[2], args[0], Integer.parseInt(args[1]));
        session.setPassword(args[3]);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect();
        ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect();
        channel.get(args[4], args[5], new SFTPMonitor());
        System.out.println("downloaded " + args[4] + " to " + args[5] + ": " + FileLogData.size + " bytes");
        channel.disconnect();
        session.disconnect();
    }
}
