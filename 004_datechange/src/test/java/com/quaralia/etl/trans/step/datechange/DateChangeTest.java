/*
 * Checks the DateChange step with the example settings and rows. It covers how text is parsed into
 * dates, the output types, the check remarks, and that settings survive an XML and a repository
 * round trip. A further test makes sure formats set on one step are not picked up by a later step
 * that has none.
 */
package com.quaralia.etl.trans.step.datechange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;
import org.pentaho.di.core.row.RowMeta;
import org.pentaho.di.core.row.ValueMetaInterface;
import org.pentaho.di.core.row.value.ValueMetaBase;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.repository.StringObjectId;
import org.pentaho.di.run.Runner;

public class DateChangeTest {
    private static final String XML = "example/datechange.xml";

    @Test
    public void textsBecomeDatesOfTheFirstFittingFormat() throws Exception {
        Runner.StepRun run = Runner.runStep(XML, "example/rows.csv");
        assertTrue(run.ok());
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        List<Object[]> rows = run.rows();
        assertEquals(f.parse("2020/01/05 00:00:00"), rows.get(0)[1]);
        assertEquals(f.parse("2020/01/05 00:00:00"), rows.get(0)[2]);
        assertEquals(f.parse("2020/01/05 10:11:12"), rows.get(1)[1]);
        // Text that fits no format becomes null rather than failing the row.
        assertNull(rows.get(1)[2]);
        assertNull(rows.get(2)[1]);
        assertEquals(f.parse("2020/02/29 00:00:00"), rows.get(2)[2]);
        // Field 0 keeps its Integer type; only fields 1 and 2 turn into Date.
        assertEquals("Integer", run.base().getOutputRowMeta().getValueMeta(0).getTypeDesc());
        assertEquals("Date", run.base().getOutputRowMeta().getValueMeta(1).getTypeDesc());
        assertEquals("Date", run.base().getOutputRowMeta().getValueMeta(2).getTypeDesc());
    }

    @Test
    public void aStepWithoutFormatsDoesNotUseAnotherStepsFormats() throws Exception {
        // The run with formats goes first, so any state it left behind would show in the second
        // run.
        Runner.runStep(XML, "example/rows.csv");
        Path xml = Files.createTempFile("datechange", ".xml");
        // A step with one name and no formats: row 0's value stays null, while row 1's full
        // date-time text is still read.
        Files.write(xml, "<step><name>d</name><type>DateChange</type><names><name>born</name></names></step>".getBytes("UTF-8"));
        Runner.StepRun run = Runner.runStep(xml.toString(), "example/rows.csv");
        Files.delete(xml);
        assertNull(run.rows().get(0)[1]);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2020/01/05 10:11:12"), run.rows().get(1)[1]);
    }

    @Test
    public void checkReportsMissingFieldsAndMissingInput() throws Exception {
        DateChangeMeta meta = (DateChangeMeta) Runner.load(XML);
        RowMeta prev = new RowMeta();
        prev.addValueMeta(new ValueMetaBase("born", ValueMetaInterface.TYPE_STRING));
        List<CheckResultInterface> remarks = new ArrayList<CheckResultInterface>();
        // prev offers only born, so the configured seen is reported missing in the second remark.
        meta.check(remarks, null, null, prev, new String[] { "in" }, null, null, null, null, null);
        assertEquals(CheckResult.TYPE_RESULT_ERROR, remarks.get(1).getType());
        assertTrue(remarks.get(1).getText().contains("seen"));

        remarks.clear();
        // An empty row meta gives the warning first, before any field comparison.
        meta.check(remarks, null, null, new RowMeta(), new String[] { "in" }, null, null, null, null, null);
        assertEquals(CheckResult.TYPE_RESULT_WARNING, remarks.get(0).getType());
        assertEquals("Not receiving any fields from previous steps.", remarks.get(0).getText());
    }

    @Test
    public void settingsSurviveXmlAndRepository() throws Exception {
        DateChangeMeta meta = (DateChangeMeta) Runner.load(XML);
        DateChangeMeta copy = new DateChangeMeta();
        // getXML holds the inner tags only, so it is wrapped in <step> before being loaded back.
        copy.loadXML(XMLHandler.loadXMLString("<step>" + meta.getXML() + "</step>").getDocumentElement(), null, null);
        assertEquals(meta.getXML(), copy.getXML());

        // Table name and status are set before saving so that their repository round trip is
        // checked too.
        meta.setTablename("t_person");
        meta.setTransStatus("已交换");
        Repository rep = new Repository();
        meta.saveRep(rep, null, null, new StringObjectId("s1"));
        DateChangeMeta read = new DateChangeMeta();
        read.readRep(rep, null, new StringObjectId("s1"), null);
        assertEquals(2, read.getFieldName().length);
        assertEquals("seen", read.getFieldName()[1]);
        // The formats come back as one entry per field.
        assertArrayEquals(new String[] { "yyyy-MM-dd", "yyyyMMdd" }, read.getFormat());
        assertEquals("t_person", read.getTablename());
        assertEquals("已交换", read.getTransStatus());
    }
}
