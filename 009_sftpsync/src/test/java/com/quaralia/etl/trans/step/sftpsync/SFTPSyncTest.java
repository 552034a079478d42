/*
 * Runs the SFTP_Sync job entry through Runner between two in-process SFTP servers. The source
 * server is rooted at source, with /in holding a.txt and sub/b.txt, and the target server at
 * target, with an empty /out. entry writes the job entry XML, varying the after-put mode,
 * overwrite mode, password and source server name. The tests check the files on disk, the entry
 * result, the per-batch success log, a repository round-trip and check's remarks.
 */
package com.quaralia.etl.trans.step.sftpsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.run.Runner;

import stubs.SftpServer;

public class SFTPSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seeded from the clock and increased before each use, so every run gets a fresh BATCHNUM and
     * its log folder. Example: a clock ending in 12345 gives job_12346 first.
     */
    private static int batch = (int) (System.currentTimeMillis() % 100000);

    private SshServer source;

    private SshServer target;

    private File in;

    private File out;

    @Before
    public void setUp() throws Exception {
        // Both servers take free ports and share one login.
        source = SftpServer.start(0, tmp.newFolder("source"), "etl", "secret");
        target = SftpServer.start(0, tmp.newFolder("target"), "etl", "secret");
        in = new File(tmp.getRoot(), "source/in");
        out = new File(tmp.getRoot(), "target/out");
        new File(in, "sub").mkdirs();
        out.mkdirs();
        write(new File(in, "a.txt"), "one");
        write(new File(in, "sub/b.txt"), "two");
    }

    @After
    public void tearDown() throws Exception {
        source.stop(true);
        target.stop(true);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private String entry(String after, String overwrite, String password, String serverName) throws Exception {
        File xml = tmp.newFile();
        // Copies the source's /in to the target's /out, with /done as the move destination and
        // folder creation on both sides.
        write(xml, "<entry><name>sync</name><type>SFTP_Sync</type><servername>" + serverName + "</servername><serverport>"
                + source.getPort() + "</serverport><username>etl</username><password>" + password + "</password>"
                + "<targetservername>127.0.0.1</targetservername><targetserverport>" + target.getPort() + "</targetserverport>"
                + "<targetusername>etl</targetusername><targetpassword>secret</targetpassword><sourceDirectory>/in</sourceDirectory>"
                + "<sftpdirectory>/out</sftpdirectory><destinationfolder>/done</destinationfolder><createdestinationfolder>Y</createdestinationfolder>"
                + "<createRemoteFolder>Y</createRemoteFolder><aftersftpput>" + after + "</aftersftpput><overwrite>" + overwrite + "</overwrite></entry>");
        return xml.getPath();
    }

    private Runner.EntryRun sync(String after, String overwrite, String batchNum) throws Exception {
        // BATCHNUM is passed as a variable, naming the log folder the entry writes under.
        return Runner.runEntry(entry(after, overwrite, "secret", "127.0.0.1"), "BATCHNUM=" + batchNum);
    }

    @Test
    public void theTreeIsCopiedMirroredAndTheAddsCounted() throws Exception {
        String batchNum = "job_" + (++batch);
        // "nothing" leaves the sources in place after copying.
        assertTrue(sync("nothing", "overwrite", batchNum).ok());
        assertEquals("one", read(new File(out, "a.txt")));
        assertEquals("two", read(new File(out, "sub/b.txt")));
        assertTrue(new File(in, "a.txt").exists());
        // The per-batch log sits under the kettle log path in a folder named after the batch.
        List<String> log = Files.readAllLines(new File(ClassPathUtil.getKettleLogPath(), batchNum + "/transsuccesscount.log").toPath());
        // Fields are separated by #epoint#. The first field and the last three are pinned to 2, 2,
        // 0 and 0 for the two files added.
        assertTrue(log.get(0), log.get(0).startsWith("INFO - 2#epoint#"));
        assertTrue(log.get(0), log.get(0).endsWith("#epoint#2#epoint#0#epoint#0"));
    }

    @Test
    public void deleteModeRemovesTheSources() throws Exception {
        assertTrue(sync("delete", "overwrite", "job_" + (++batch)).ok());
        // Delete mode removes the sources in subfolders too, after the copy has reached the
        // target.
        assertFalse(new File(in, "a.txt").exists());
        assertFalse(new File(in, "sub/b.txt").exists());
        assertEquals("two", read(new File(out, "sub/b.txt")));
    }

    @Test
    public void moveModeMovesTheSourcesIntoTheDestinationFolder() throws Exception {
        assertTrue(sync("move", "overwrite", "job_" + (++batch)).ok());
        // /done is resolved on the source server, so it is the local source/done.
        File done = new File(tmp.getRoot(), "source/done");
        assertEquals("one", read(new File(done, "a.txt")));
        assertEquals("two", read(new File(done, "sub/b.txt")));
        assertFalse(new File(in, "a.txt").exists());
    }

    @Test
    public void aFailedSubdirectoryFailsTheEntry() throws Exception {
        String xml = entry("move", "overwrite", "secret", "127.0.0.1");
        // Folder creation at the destination is turned off. done/sub already exists, but the
        // nested deeper folder would have to be created.
        write(new File(xml), read(new File(xml)).replace("<createdestinationfolder>Y", "<createdestinationfolder>N"));
        new File(in, "sub/deeper").mkdirs();
        new File(tmp.getRoot(), "source/done/sub").mkdirs();
        Runner.EntryRun run = Runner.runEntry(xml, "BATCHNUM=job_" + (++batch));
        assertFalse(new File(tmp.getRoot(), "source/done/sub/deeper").exists());
        // The subfolder that could not be moved makes the whole entry fail.
        assertFalse(run.result.getResult());
    }

    @Test
    public void renameModeWritesACopyBesideAnExistingFile() throws Exception {
        // An existing target file makes rename mode keep it and write the new copy under the
        // suffixed name.
        write(new File(out, "a.txt"), "old");
        assertTrue(sync("nothing", "rename", "job_" + (++batch)).ok());
        assertEquals("old", read(new File(out, "a.txt")));
        assertEquals("one", read(new File(out, "a - 副本(1).txt")));
    }

    @Test
    public void theRenameModeSurvivesTheRepository() throws Exception {
        // The entry is saved to an in-memory repository and read back into a fresh instance under
        // the same object id. The overwrite code must come back as rename.
        SFTPSync entry = (SFTPSync) Runner.load(entry("nothing", "rename", "secret", "127.0.0.1"));
        Repository rep = new Repository();
        entry.saveRep(rep, null, null);
        SFTPSync read = new SFTPSync();
        read.loadRep(rep, null, entry.getObjectId(), null, null);
        assertEquals("rename", SFTPSync.getOverWriteCode(read.getOverWrite()));
    }

    @Test
    public void compareModeSkipsUnchangedFilesAndDeletesTargetsTheSourceLacks() throws Exception {
        // Both runs share one batch number. Between them, a.txt on the target is rewritten, a
        // stale file is added and the source b.txt is removed. The second run must leave the
        // rewritten a.txt alone and delete the targets the source lacks.
        String batchNum = "job_" + (++batch);
        assertTrue(sync("compare", "overwrite", batchNum).ok());
        write(new File(out, "a.txt"), "kept");
        write(new File(out, "stale.txt"), "stale");
        new File(in, "sub/b.txt").delete();
        assertTrue(sync("compare", "overwrite", batchNum).ok());
        assertEquals("kept", read(new File(out, "a.txt")));
        assertFalse(new File(out, "stale.txt").exists());
        assertFalse(new File(out, "sub/b.txt").exists());
    }

    @Test
    public void aWrongPasswordGivesAFalseResult() throws Exception {
        // A wrong source password fails the entry with exactly one error and copies nothing.
        Runner.EntryRun run = Runner.runEntry(entry("nothing", "overwrite", "wrong", "127.0.0.1"), "BATCHNUM=job_" + (++batch));
        assertFalse(run.result.getResult());
        assertEquals(1, run.result.getNrErrors());
        assertFalse(new File(out, "a.txt").exists());
    }

    @Test
    public void checkReportsABlankServerName() throws Exception {
        // A blank source server name makes check's first remark an error that names serverName.
        // check runs here with null context arguments.
        SFTPSync entry = (SFTPSync) Runner.load(entry("nothing", "overwrite", "secret", ""));
        List<CheckResultInterface> remarks = new ArrayList<CheckResultInterface>();
        entry.check(remarks, null, null, null, null);
        assertEquals(CheckResult.TYPE_RESULT_ERROR, remarks.get(0).getType());
        assertTrue(remarks.get(0).getText().contains("serverName"));
    }
}
