/*
 * Runs the RelevanceRepair step against an H2 file database in the test's temporary folder. setUp
 * creates person ids 1 to 3 and person_fix rows for pid 1 (filled) and pid 2 (all null), leaving
 * id 3 without a match. runStep writes a step configuration with the chosen driver, target column,
 * blank value and field list. run feeds three typed rows and requires all of them to pass. Tests
 * cover string, integer and date repair, an empty field list, a null key and a driver that cannot
 * load.
 */
package com.quaralia.etl.trans.step.relevancerepair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.run.Runner;

public class RelevanceRepairTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String url;

    @Before
    public void setUp() throws Exception {
        // The database file sits in the rule's folder, which is new for each test, so every test
        // starts from a fresh schema.
        url = "jdbc:h2:" + tmp.getRoot() + "/db";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE person (id INT PRIMARY KEY)");
            s.execute("CREATE TABLE person_fix (pid INT, name VARCHAR(50), age INT, born TIMESTAMP)");
            s.execute("INSERT INTO person VALUES (1), (2), (3)");
            // pid 2 holds only nulls to trigger the blank value. id 3 has no person_fix row at
            // all.
            s.execute("INSERT INTO person_fix VALUES (1, 'Alice', 41, '2001-02-03 04:05:06'), (2, NULL, NULL, NULL)");
        }
    }

    private Runner.StepRun runStep(String driver, String field, String blank, String names, String rowsText) throws Exception {
        File xml = tmp.newFile();
        // The tables, join columns and user are fixed here. Only the driver, target column, blank
        // value and names block vary between tests.
        Files.write(xml.toPath(), ("<step><name>rr</name><type>RelevanceRepair</type><url>" + url + "</url><driver>" + driver
                + "</driver><username>sa</username><password></password><sTable>person</sTable><tTable>person_fix</tTable>"
                + "<conField>id</conField><conField2>pid</conField2><targetField>" + field + "</targetField><blankField>" + blank
                + "</blankField>" + names + "</step>").getBytes("UTF-8"));
        File rows = tmp.newFile();
        Files.write(rows.toPath(), rowsText.getBytes("UTF-8"));
        return Runner.runStep(xml.getPath(), rows.getPath());
    }

    private Runner.StepRun run(String driver, String field, String blank) throws Exception {
        Runner.StepRun run = runStep(driver, field, blank, "<names><name>" + field + "</name></names>",
                "id:Integer,name:String,age:Integer,born:Date\n1,old,1,1999/01/01\n2,old,2,1999/01/01\n3,old,3,1999/01/01\n");
        assertTrue(run.ok());
        assertEquals(3, run.rows().size());
        return run;
    }

    @Test
    public void aStringFieldIsRepairedAndANullTargetGivesTheBlankValue() throws Exception {
        Runner.StepRun run = run("org.h2.Driver", "name", "unknown");
        // Row 1 takes the target value, row 2's null target gives the blank value, and row 3 has
        // no match and keeps "old".
        assertEquals("Alice", run.rows().get(0)[1]);
        assertEquals("unknown", run.rows().get(1)[1]);
        assertEquals("old", run.rows().get(2)[1]);
    }

    @Test
    public void integerAndDateFieldsAreRepairedFromTheTargetField() throws Exception {
        Runner.StepRun ages = run("org.h2.Driver", "age", "-1");
        // Integer values come back as Long, and the blank text "-1" is converted to -1L.
        assertEquals(41L, ages.rows().get(0)[2]);
        assertEquals(-1L, ages.rows().get(1)[2]);
        assertEquals(3L, ages.rows().get(2)[2]);

        Runner.StepRun births = run("org.h2.Driver", "born", "2000-01-01");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Compared as milliseconds, so a database timestamp and a Date for the same instant match.
        assertEquals(f.parse("2001-02-03 04:05:06").getTime(), ((java.util.Date) births.rows().get(0)[3]).getTime());
        assertEquals(f.parse("2000-01-01 00:00:00"), births.rows().get(1)[3]);
        assertEquals(f.parse("1999-01-01 00:00:00"), births.rows().get(2)[3]);
    }

    @Test
    public void withoutFieldNamesEveryColumnIsRepaired() throws Exception {
        // With no names every column is overwritten, so id, typed String here, also becomes
        // "Alice".
        Runner.StepRun run = runStep("org.h2.Driver", "name", "unknown", "", "id:String,name:String\n1,old\n");
        assertTrue(run.ok());
        assertArrayEquals(new Object[] { "Alice", "Alice" }, run.rows().get(0));
    }

    @Test
    public void aNullKeyFindsNothingAndTheRowPasses() throws Exception {
        // The empty id cell is a null key; the row passes unchanged and the step still ends ok.
        Runner.StepRun run = runStep("org.h2.Driver", "name", "unknown", "<names><name>name</name></names>", "id:Integer,name:String\n,old\n");
        assertTrue(run.ok());
        assertEquals("old", run.rows().get(0)[1]);
    }

    @Test
    public void aFailedLookupStopsTheStep() throws Exception {
        // A driver class that cannot be loaded makes the lookup fail; the step ends not ok and
        // emits no rows.
        Runner.StepRun run = runStep("no.such.Driver", "name", "unknown", "<names><name>name</name></names>", "id:Integer,name:String\n1,old\n");
        assertFalse(run.ok());
        assertTrue(run.rows().isEmpty());
    }
}
