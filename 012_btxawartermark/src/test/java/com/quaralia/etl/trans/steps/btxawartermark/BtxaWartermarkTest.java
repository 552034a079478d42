/*
 * Runs the BtxaWartermark masking step on a small row file through Runner and checks its output
 * rows and its batch log. The step helper writes step XML and a typed CSV row file to temp files
 * and returns both paths joined by '|', which the tests split apart again. The expected values
 * follow the Mask stub's rule: characters other than the first and the last become '*', except
 * that digits become '0' and dots stay.
 */
package com.quaralia.etl.trans.steps.btxawartermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.run.Runner;

public class BtxaWartermarkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * sourceOrg is put into the XML as given. With batchNum 2 and five rows, the rows go in
     * batches of 2, 2 and 1.
     */
    private String step(String sourceOrg) throws Exception {
        File xml = tmp.newFile();
        Files.write(xml.toPath(), ("<step><name>mask</name><type>BtxaWartermark</type><sourceOrg>" + sourceOrg + "</sourceOrg>"
                + "<destOrg>b</destOrg><catalog>c</catalog><tableName>t</tableName><batchNum>2</batchNum>"
                + "<names><name>name</name><name>phone</name></names></step>").getBytes("UTF-8"));
        File rows = tmp.newFile();
        Files.write(rows.toPath(), "id:Integer,name,phone:Integer\n1,Alice,13812\n2,Bob,24\n3,Carol,555\n4,Dan,6007\n5,Eve,71\n"
                .getBytes("UTF-8"));
        return xml.getPath() + "|" + rows.getPath();
    }

    @Test
    public void namedFieldsAreMaskedInBatchesAndRowsKeepTheirOrder() throws Exception {
        String[] files = step("a").split("\\|");
        // A nanoTime-based BATCHNUM gives each run its own log folder, so the three-line count
        // below is not mixed with lines from earlier runs.
        String batch = "job_" + System.nanoTime();
        Runner.StepRun run = Runner.runStep(files[0], files[1], "BATCHNUM=" + batch);
        assertTrue(run.ok());
        List<Object[]> rows = run.rows();
        assertEquals(5, rows.size());
        String[] names = { "A***e", "B*b", "C***l", "D*n", "E*e" };
        // Traced through the rule, 13812 becomes 10002 and 555 becomes 505. The values 24 and 71
        // have no inner characters, and the inner digits of 6007 are already 0.
        long[] phones = { 10002, 24, 505, 6007, 71 };
        for (int i = 0; i < 5; i++) {
            assertEquals((long) i + 1, rows.get(i)[0]);
            assertEquals(names[i], rows.get(i)[1]);
            assertEquals(phones[i], rows.get(i)[2]);
        }
        List<String> log = Files.readAllLines(new File(ClassPathUtil.getKettleLogPath(), batch + "/btxacount.log").toPath());
        assertEquals(3, log.size());
        // The log has one line per batch. The first line carries the four names, the masked field
        // names joined by ';' and its row count 2, and the next two lines end with counts 2 and 1.
        assertTrue(log.get(0).endsWith("a#epoint#b#epoint#c#epoint#t#epoint#name;phone#epoint#2#epoint#"));
        assertTrue(log.get(1).endsWith("#epoint#2#epoint#"));
        assertTrue(log.get(2).endsWith("#epoint#1#epoint#"));
    }

    @Test
    public void decimalsKeepTheirTypeAndNullsStayNull() throws Exception {
        File xml = tmp.newFile();
        Files.write(xml.toPath(), ("<step><name>mask</name><type>BtxaWartermark</type><sourceOrg>a</sourceOrg><destOrg>b</destOrg>"
                + "<catalog>c</catalog><tableName>t</tableName><batchNum>2</batchNum><names><name>name</name><name>score</name></names>"
                + "</step>").getBytes("UTF-8"));
        File rows = tmp.newFile();
        Files.write(rows.toPath(), "name,score:Number\nAlice,12.5\n,3.25\n".getBytes("UTF-8"));
        Runner.StepRun run = Runner.runStep(xml.getPath(), rows.getPath());
        assertTrue(run.ok());
        // 12.5 keeps its first and last digits and its dot, so it becomes 10.5 as a number, and
        // 3.25 becomes 3.05.
        assertEquals(10.5, run.rows().get(0)[1]);
        assertNull(run.rows().get(1)[0]);
        assertEquals(3.05, run.rows().get(1)[1]);
    }

    @Test
    public void aBlankSourceOrgMakesTheStepFail() throws Exception {
        // A single space is blank after trimming, and Mask returns 0 for a blank name.
        String[] files = step(" ").split("\\|");
        Runner.StepRun run = Runner.runStep(files[0], files[1]);
        assertFalse(run.ok());
    }
}
