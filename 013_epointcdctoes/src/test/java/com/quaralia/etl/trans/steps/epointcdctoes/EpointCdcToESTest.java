/*
 * Runs the EpointCdcToES step through Runner against a local ElasticsearchServer from the stubs
 * package, which is created before each test and stopped after it. Each test then reads back the
 * server's indexes, stored documents and bulk request count. Helpers write step XML pointing at
 * that server's port, and CSV row files, to temp files. The tests cover the index mappings and the
 * document fields derived from each row, batching by commitSize, keeping an existing index,
 * rejected documents, a missing opcode column, the interval commit thread and the log path
 * ClassPathUtil derives.
 */
package com.quaralia.etl.trans.steps.epointcdctoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.ValueMetaInterface;
import org.pentaho.di.core.row.value.ValueMetaBase;
import org.pentaho.di.run.Runner;
import org.pentaho.libformula.editor.util.StringAsUtil;

import stubs.ElasticsearchServer;

public class EpointCdcToESTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ElasticsearchServer es;

    @Before
    public void setUp() throws Exception {
        es = new ElasticsearchServer(0);
    }

    @After
    public void tearDown() {
        es.stop();
    }

    private String file(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * commitInterval 1 keeps the interval thread's wait to one second, which the polling test
     * relies on.
     */
    private String step(int commitSize) throws Exception {
        return file("<step><name>es</name><type>EpointCdcToES</type><esRestIpConfig>127.0.0.1:" + es.getPort()
                + "</esRestIpConfig><indexName>cdclog</indexName><dsguid>ds-1</dsguid><commitSize>" + commitSize
                + "</commitSize><commitInterval>1</commitInterval></step>");
    }

    /**
     * Row i gets day i+1 written after a fixed '0', so the dates stay valid only for a count up to
     * 9. The tests use at most 5.
     */
    private String rows(int count) throws Exception {
        StringBuilder rows = new StringBuilder("opcode,tablename,timestamp,name\n");
        for (int i = 0; i < count; i++) {
            rows.append("I,person,2024-03-0" + (i + 1) + " 10:11:12,n" + i + "\n");
        }
        return file(rows.toString());
    }

    @Test
    public void eachRowBecomesADocumentInANewIndexAndThenPassesOn() throws Exception {
        Runner.StepRun run = Runner.runStep(step(500), rows(1));
        assertTrue(run.ok());
        assertEquals("n0", run.rows().get(0)[3]);
        // Here the step created the index itself, so the mapping types, including the date format
        // of infodate_date, come from the step.
        JSONObject mappings = es.indexes.get("cdclog").getJSONObject("mappings").getJSONObject("properties");
        assertEquals("keyword", mappings.getJSONObject("opcode_keyword").getString("type"));
        assertEquals("date", mappings.getJSONObject("infodate_date").getString("type"));
        assertEquals("yyyy-MM-dd HH:mm:ss", mappings.getJSONObject("infodate_date").getString("format"));
        JSONObject doc = es.documents.get("cdclog").values().iterator().next();
        assertEquals(doc.getString("id_keyword"), es.documents.get("cdclog").keySet().iterator().next());
        assertEquals("I", doc.getString("opcode_keyword"));
        assertEquals("person", doc.getString("tablename_keyword"));
        assertEquals("ds-1", doc.getString("dsguid_keyword"));
        // From the timestamp 2024-03-01 10:11:12 the step derives year 2024, month 2024-03 and day
        // 2024-03-01.
        assertEquals("2024", doc.getString("year_keyword"));
        assertEquals("2024-03", doc.getString("month_keyword"));
        assertEquals("2024-03-01", doc.getString("day_keyword"));
        assertEquals("2024-03-01 10:11:12", doc.getString("infodate_date"));
    }

    @Test
    public void aTimestampColumnGivesTheDayOfItsValue() throws Exception {
        // A typed Timestamp with fractional seconds still gives just its date part, 2023-07-08.
        Runner.StepRun run = Runner.runStep(step(500), file("opcode,tablename,timestamp:Timestamp\nI,person,2023-07-08 09:10:11.5\n"));
        assertTrue(run.ok());
        assertEquals("2023-07-08", es.documents.get("cdclog").values().iterator().next().getString("day_keyword"));
    }

    @Test
    public void anExistingIndexIsKeptAndRowsGoInBatchesOfCommitSize() throws Exception {
        // Seeding the index with a marker lets the test see that the step neither recreates nor
        // overwrites an existing index.
        es.indexes.put("cdclog", JSONObject.parseObject("{\"mine\":true}"));
        es.documents.put("cdclog", new java.util.LinkedHashMap<String, JSONObject>());
        Runner.StepRun run = Runner.runStep(step(2), rows(5));
        assertTrue(run.ok());
        // With commitSize 2, the five rows go in bulk writes of 2, 2 and 1, which makes three
        // requests.
        assertEquals(3, es.bulkRequests.get());
        assertEquals(5, es.documents.get("cdclog").size());
        assertTrue(es.indexes.get("cdclog").getBoolean("mine"));
        assertEquals(5, run.rows().size());
    }

    @Test(timeout = 30000)
    public void documentsTheIndexRejectsAreAStepErrorAndTheNextRunStillWrites() throws Exception {
        // The seeded mapping declares infodate_date with the format yyyy-MM-dd, so the full value
        // 2024-03-01 10:11:12 is rejected.
        es.indexes.put("cdclog", JSONObject.parseObject("{\"mappings\":{\"properties\":{\"infodate_date\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd\"}}}}"));
        es.documents.put("cdclog", new java.util.LinkedHashMap<String, JSONObject>());
        Runner.StepRun run = Runner.runStep(step(500), rows(1));
        assertFalse(run.ok());
        assertTrue(run.rows().isEmpty());
        assertTrue(es.documents.get("cdclog").isEmpty());

        // With the index removed, the second run creates it again and its write succeeds, so the
        // earlier failure does not block later runs.
        es.indexes.remove("cdclog");
        assertTrue(Runner.runStep(step(500), rows(1)).ok());
        assertEquals(1, es.documents.get("cdclog").size());
    }

    @Test
    public void inputWithoutOpcodeIsAStepError() throws Exception {
        // Without an opcode column, the step counts one error and passes no row on.
        Runner.StepRun run = Runner.runStep(step(500), file("tablename,timestamp\nperson,2024-03-01 10:11:12\n"));
        assertFalse(run.ok());
        assertEquals(1, run.step.getErrors());
        assertTrue(run.rows().isEmpty());
    }

    @Test
    public void withConsumerTypeTheIntervalThreadWritesWaitingRows() throws Exception {
        // With CONSUMERTYPE set to kafka, processRow only buffers the row; the interval thread
        // writes it later and passes it on.
        Runner.StepRun run = Runner.prepareStep(step(500), null, "CONSUMERTYPE=kafka");
        RowMeta rowMeta = new RowMeta();
        for (String name : new String[] { "opcode", "tablename", "timestamp" }) {
            rowMeta.addValueMeta(new ValueMetaBase(name, ValueMetaInterface.TYPE_STRING));
        }
        run.input.putRow(rowMeta, new Object[] { "U", "person", "2024-03-01 10:11:12" });
        assertTrue(run.step.processRow(run.meta, run.data));
        assertTrue(run.rows().isEmpty());
        // Polls up to 50 times at 100 ms intervals, about five seconds in all, to allow for the
        // one-second interval commit.
        for (int i = 0; i < 50 && run.rows().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, run.rows().size());
        assertEquals(1, es.documents.get("cdclog").size());
        run.finish();
    }

    @Test
    public void aClasspathRootWithoutBinKeepsTheLogsBesideIt() throws Exception {
        File root = tmp.newFolder("classes");
        URL[] urls = { root.toURI().toURL(), ClassPathUtil.class.getProtectionDomain().getCodeSource().getLocation(),
                StringAsUtil.class.getProtectionDomain().getCodeSource().getLocation() };
        // A null parent loader makes ClassPathUtil load again in isolation, with the empty classes
        // folder first on its path. The logs folder is then expected beside that folder, under its
        // parent.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            Object logs = loader.loadClass(ClassPathUtil.class.getName()).getMethod("getKettleLogPath").invoke(null);
            assertEquals(tmp.getRoot() + File.separator + "logs" + File.separator, logs);
        }
    }
}
