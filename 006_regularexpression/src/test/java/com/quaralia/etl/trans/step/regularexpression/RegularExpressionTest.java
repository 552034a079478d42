/*
 * Runs the RegularExpression step through Runner on small CSV inputs and checks which rows pass
 * and which arrive as error rows. The first test loads the example configuration. The second uses
 * a bare configuration with no field names.
 */
package com.quaralia.etl.trans.step.regularexpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.run.Runner;

public class RegularExpressionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachFieldIsMatchedAgainstThePatternAtItsPosition() throws Exception {
        File rows = tmp.newFile();
        // The header types id as Integer and leaves phone and mail untyped. Rows 2 to 4 each spoil
        // one column: a five-digit phone, a mail without an @ and a blank phone. The test expects
        // each of those rows to fail.
        Files.write(rows.toPath(), ("id:Integer,phone,mail\n1,13800138000,a@example.org\n2,12345,b@example.org\n"
                + "3,13900139000,not a mail\n4,   ,c@example.org\n").getBytes("UTF-8"));
        Runner.StepRun run = Runner.runStep("example/regularexpression.xml", rows.getPath());
        assertTrue(run.ok());
        assertEquals(1, run.rows().size());
        // An Integer column comes back as a Long, so the surviving id is compared with 1L.
        assertEquals(1L, run.rows().get(0)[0]);
        assertEquals(3, run.errorRows().size());
        // Each error row holds the three input columns followed by the error columns. The loop
        // pins the error count to one, the message to the given text, the next slot to null and
        // the code to ISU001.
        for (Object[] error : run.errorRows()) {
            assertEquals(1L, error[3]);
            assertEquals("不符合正则表达式", error[4]);
            assertNull(error[5]);
            assertEquals("ISU001", error[6]);
        }
        // Error rows keep input order, so the third one is id 4.
        assertEquals(4L, run.errorRows().get(2)[0]);
    }

    @Test
    public void withoutFieldNamesEveryColumnIsCheckedForABlankValue() throws Exception {
        File xml = tmp.newFile();
        // Only a name and a type are given: no patterns and no field list.
        Files.write(xml.toPath(), "<step><name>re</name><type>RegularExpression</type></step>".getBytes("UTF-8"));
        File rows = tmp.newFile();
        // "x,y" is complete, while "x," leaves column b empty and is the one row expected to fail.
        Files.write(rows.toPath(), "a,b\nx,y\nx,\n".getBytes("UTF-8"));
        Runner.StepRun run = Runner.runStep(xml.getPath(), rows.getPath());
        assertEquals(1, run.rows().size());
        assertEquals(1, run.errorRows().size());
        // The empty cell stays null in the error row rather than becoming an empty string.
        assertNull(run.errorRows().get(0)[1]);
    }
}
