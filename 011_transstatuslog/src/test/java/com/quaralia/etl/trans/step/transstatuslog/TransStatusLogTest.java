/*
 * Runs the TransStatusLog step through Runner with a generated step XML and CSV rows, each run
 * under a new BATCHNUM. It then reads the log files written to a folder named after that batch.
 * The tests check success-count lines by operate type and error lines with key fields and message.
 * They also check errorMaxSize and isErrorBreak from a properties file in the classes path and
 * totals carried in through COUNTJSON. The last test shows that two batches prepared together
 * write to separate folders.
 */
package com.quaralia.etl.trans.step.transstatuslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.etl.trans.steps.epointcdctoes.ClassPathUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.run.Runner;

public class TransStatusLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Seeded from the clock so repeated test runs use new batch folders; static so every test in
     * the class moves the same counter forward.
     */
    private static int batch = (int) (System.currentTimeMillis() % 100000);

    private final File properties = new File(ClassPathUtil.getClassesPath(), "epointframe.properties");

    @After
    public void tearDown() {
        // Deletes the properties file after each test so limits written by one test do not reach
        // the next.
        properties.delete();
    }

    private String file(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Four fields on table person: id and code are keys, name and dierrormsg are not, under the
     * given status.
     */
    private String step(String status) throws Exception {
        return file("<step><name>log</name><type>TransStatusLog</type><transStatus>" + status + "</transStatus><tablename>person</tablename>"
                + "<fields><field><name>id</name><isPK>Y</isPK></field><field><name>code</name><isPK>Y</isPK></field>"
                + "<field><name>name</name><isPK>N</isPK></field><field><name>dierrormsg</name><isPK>N</isPK></field></fields></step>");
    }

    /**
     * Row i gets id 7+i, code A, name n, the given operate type and the text message; rows("I",
     * "U") gives ids 7 and 8.
     */
    private String rows(String... types) throws Exception {
        StringBuilder rows = new StringBuilder("id:Integer,code,name,edxp_operatetype,dierrormsg\n");
        for (int i = 0; i < types.length; i++) {
            rows.append(7 + i).append(",A,n,").append(types[i]).append(",message\n");
        }
        return file(rows.toString());
    }

    /** Runs the step under a new batch and returns the lines of one of its log files. */
    private List<String> run(Runner.StepRun[] out, String status, String rows, String log, String... settings) throws Exception {
        // ++batch gives each call its own folder, and BATCHNUM is appended after the caller's
        // settings.
        String batchNum = "job_" + (++batch);
        String[] all = new String[settings.length + 1];
        System.arraycopy(settings, 0, all, 0, settings.length);
        all[settings.length] = "BATCHNUM=" + batchNum;
        // The run goes back through out[0] because the method's return value is the log lines.
        out[0] = Runner.runStep(step(status), rows, all);
        return Files.readAllLines(new File(ClassPathUtil.getKettleLogPath(), batchNum + File.separator + log).toPath());
    }

    @Test
    public void exchangedRowsAreCountedByOperateType() throws Exception {
        Runner.StepRun[] run = new Runner.StepRun[1];
        List<String> lines = run(run, "已交换", rows("I", "U", "D"), "transsuccesscount.log");
        assertTrue(run[0].ok());
        assertEquals(3, run[0].rows().size());
        String last = lines.get(lines.size() - 1);
        // One insert, one update and one delete give a last line that starts with the total 3 and
        // ends with the per-type counts 1, 1 and 1.
        assertTrue(last, last.startsWith("INFO - 3#epoint#"));
        assertTrue(last, last.endsWith("#epoint#1#epoint#1#epoint#1"));

        String[] thousand = new String[1000];
        java.util.Arrays.fill(thousand, "I");
        lines = run(run, "已交换", rows(thousand), "transsuccesscount.log");
        assertTrue(lines.get(0), lines.get(0).startsWith("INFO - 500#epoint#") && lines.get(0).endsWith("#epoint#500#epoint#0#epoint#0"));
        assertTrue(lines.get(lines.size() - 1).startsWith("INFO - 1000#epoint#"));
    }

    @Test
    public void failedRowsAreLoggedWithTheirKeysAndMessage() throws Exception {
        Runner.StepRun[] run = new Runner.StepRun[1];
        List<String> lines = run(run, "交换失败", rows("I", "U"), "transerror.log");
        assertTrue(run[0].ok());
        // Only the key fields appear, names joined as id;code and values as 7;A, followed by the
        // dierrormsg value.
        assertEquals("INFO - person#epoint#id;code#epoint#7;A#epoint#message", lines.get(0));
        assertEquals("INFO - person#epoint#id;code#epoint#8;A#epoint#message", lines.get(1));
    }

    @Test
    public void errorMaxSizeStopsTheRunUnlessIsErrorBreakIsZero() throws Exception {
        Runner.StepRun[] run = new Runner.StepRun[1];
        Files.write(properties.toPath(), "errorMaxSize=2\n".getBytes("UTF-8"));
        // With errorMaxSize 2 the run stops after two rows, and the failure message names the
        // limit.
        run(run, "交换失败", rows("I", "I", "I", "I"), "transerror.log");
        assertEquals(2, run[0].rows().size());
        assertTrue(run[0].failure.getMessage().contains("超过2条异常数据"));

        Files.write(properties.toPath(), "errorMaxSize=2\nisErrorBreak=0\n".getBytes("UTF-8"));
        // Adding isErrorBreak=0 under the same limit lets all four rows through and the run
        // succeeds.
        run(run, "交换失败", rows("I", "I", "I", "I"), "transerror.log");
        assertTrue(run[0].ok());
        assertEquals(4, run[0].rows().size());
    }

    @Test
    public void countJsonCarriesEarlierTotals() throws Exception {
        Runner.StepRun[] run = new Runner.StepRun[1];
        List<String> lines = run(run, "已交换", rows("I", "U", "D"), "transsuccesscount.log",
                "COUNTJSON={\"startTime\":\"2024-01-01 00:00:00\",\"TotalSuccess\":\"10\",\"TotalLength\":\"1.5\","
                        + "\"SuccessInsert\":\"4\",\"SuccessUpdate\":\"3\",\"SuccessDelete\":\"3\"}");
        String last = lines.get(lines.size() - 1);
        // The carried TotalSuccess 10 plus 3 new rows gives 13, and the length field starts with
        // the carried 1.5.
        assertTrue(last, last.startsWith("INFO - 13#epoint#1.5"));
        // Per-type counts add to the carried ones: insert 4+1=5, update 3+1=4, delete 3+1=4.
        assertTrue(last, last.endsWith("#epoint#5#epoint#4#epoint#4"));

        lines = run(run, "交换失败", rows("I"), "transerrorcount.log",
                "COUNTJSON={\"startTime\":\"2024-01-01 00:00:00\",\"TotalError\":\"4\",\"ErrorTotalLength\":\"2.5\","
                        + "\"ErrorInsert\":\"4\",\"ErrorUpdate\":\"0\",\"ErrorDelete\":\"0\"}");
        last = lines.get(lines.size() - 1);
        // The carried TotalError 4 plus one failed insert gives 5; ErrorInsert becomes 4+1=5 while
        // update and delete stay 0.
        assertTrue(last, last.startsWith("INFO - 5#epoint#2.5"));
        assertTrue(last, last.endsWith("#epoint#5#epoint#0#epoint#0"));
    }

    @Test
    public void stepsOfTwoBatchesRunningTogetherWriteIntoTheirOwnFolders() throws Exception {
        String first = "job_" + (++batch);
        String second = "job_" + (++batch);
        // Both steps are prepared before either finishes, so the two batches run at the same time.
        Runner.StepRun one = Runner.prepareStep(step("已交换"), rows("I"), "BATCHNUM=" + first);
        Runner.StepRun two = Runner.prepareStep(step("已交换"), rows("I", "U"), "BATCHNUM=" + second);
        one.finish();
        two.finish();
        List<String> lines = Files.readAllLines(new File(ClassPathUtil.getKettleLogPath(), first + "/transsuccesscount.log").toPath());
        // The first batch's file holds one line with count 1, so the second batch's two rows did
        // not reach it.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("INFO - 1#epoint#"));
    }
}
