/*
 * Runs the ConstraintFunction step on small CSV inputs through Runner and checks which rows pass
 * and which become error rows. step() builds the step XML from triples of field, function and
 * value, and file() writes text to a temporary file.
 */
package com.quaralia.etl.trans.step.constraintfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.run.Runner;

public class ConstraintFunctionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    private String step(String... rules) throws Exception {
        StringBuilder xml = new StringBuilder("<step><name>cf</name><type>ConstraintFunction</type><fields>");
        // Rules come in threes, so the number of arguments must be a multiple of three.
        for (int i = 0; i < rules.length; i += 3) {
            xml.append("<field><name>" + rules[i] + "</name><function>" + rules[i + 1] + "</function><value>" + rules[i + 2] + "</value></field>");
        }
        return file(xml.append("</fields></step>").toString());
    }

    @Test
    public void aRowThatMeetsARuleBecomesAnErrorRow() throws Exception {
        String xml = step("a", "包含", "x", "b", "等于", "s", "c", "等于", "5", "d", "不等于", "keep", "e", "开始字符串等于", "pre",
                "f", "结尾字符串等于", "end", "g", "长度等于", "3", "h", "长度小于", "2", "i", "长度大于", "4");
        // The first row meets no rule and passes. Rows two to ten each meet exactly one rule, in
        // field order a to i. The last two rows hold an empty c and an empty d and still pass, so
        // an empty value triggers neither the equality nor the not-equal rule.
        String rows = file("a,b,c:Integer,d,e,f,g,h,i\n"
                + "y,t,1,keep,no,no,ab,ab,ab\n"
                + "axb,t,1,keep,no,no,ab,ab,ab\n"
                + "y,s,1,keep,no,no,ab,ab,ab\n"
                + "y,t,5,keep,no,no,ab,ab,ab\n"
                + "y,t,1,other,no,no,ab,ab,ab\n"
                + "y,t,1,keep,prefix,no,ab,ab,ab\n"
                + "y,t,1,keep,no,the end,ab,ab,ab\n"
                + "y,t,1,keep,no,no,abc,ab,ab\n"
                + "y,t,1,keep,no,no,ab,a,ab\n"
                + "y,t,1,keep,no,no,ab,ab,abcde\n"
                + "z,t,,keep,no,no,ab,ab,ab\n"
                + "w,t,1,,no,no,ab,ab,ab\n");
        Runner.StepRun run = Runner.runStep(xml, rows);
        assertTrue(run.ok());
        assertEquals(3, run.rows().size());
        assertEquals("y", run.rows().get(0)[0]);
        // Passing rows keep their values, and an empty field arrives as null.
        assertEquals(null, run.rows().get(1)[2]);
        assertEquals(null, run.rows().get(2)[3]);
        List<Object> fields = new ArrayList<Object>();
        for (Object[] error : run.errorRows()) {
            // After the nine input columns, index 10 holds the description, 11 the field that met
            // the rule, and 12 the code.
            assertEquals("不符合约束函数", error[10]);
            assertEquals("ISU001", error[12]);
            fields.add(error[11]);
        }
        assertEquals(Arrays.<Object>asList("a", "b", "c", "d", "e", "f", "g", "h", "i"), fields);
    }

    @Test
    public void aConfiguredFieldMissingFromTheInputStopsTheStep() throws Exception {
        // A rule naming a field that is absent from the input fails the run with one error before
        // any row is written.
        Runner.StepRun run = Runner.runStep(step("missing", "包含", "x"), file("a\nvalue\n"));
        assertEquals("Field missing is not in the input.", run.failure.getMessage());
        assertEquals(1, run.step.getErrors());
        assertTrue(run.rows().isEmpty());
    }
}
