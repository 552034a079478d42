/*
 * Runs the StringChange step end to end through Runner and checks the rows it puts out. The first
 * test uses the example XML and CSV and checks chosen output values, including a null that stays
 * null. The second test writes its own step and data to temp files. It shows that with no field
 * names every String field is changed and an Integer field is kept.
 */
package com.quaralia.etl.trans.step.stringchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.pentaho.di.run.Runner;

public class StringChangeTest {
    @Test
    public void theRulesReplaceCharactersInTheNamedFieldsOnly() throws Exception {
        Runner.StepRun run = Runner.runStep("example/stringchange.xml", "example/rows.csv");
        assertTrue(run.ok());
        assertEquals("a*b#c", run.rows().get(0)[0]);
        assertEquals("a-b%c", run.rows().get(0)[1]);
        assertEquals("x*y#z", run.rows().get(1)[0]);
        assertNull(run.rows().get(2)[0]);
    }

    @Test
    public void withoutFieldNamesEveryStringFieldChangesAndOtherTypesStay() throws Exception {
        Path xml = Files.createTempFile("stringchange", ".xml");
        // The one rule maps both - and 1 to *, so a-1 becomes a** and b-1 becomes b**, while the
        // Integer -1 comes out as -1L.
        Files.write(xml, ("<step><name>s</name><type>StringChange</type><changeJson>[{\"changeResult\":\"*\",\"changeFileds\":[\"-\",\"1\"]}]"
                + "</changeJson></step>").getBytes("UTF-8"));
        Path rows = Files.createTempFile("stringchange", ".csv");
        Files.write(rows, "code,note,n:Integer\na-1,b-1,-1\n".getBytes("UTF-8"));
        Runner.StepRun run = Runner.runStep(xml.toString(), rows.toString());
        Files.delete(xml);
        Files.delete(rows);
        assertTrue(run.ok());
        assertArrayEquals(new Object[] { "a**", "b**", -1L }, run.rows().get(0));
    }
}
