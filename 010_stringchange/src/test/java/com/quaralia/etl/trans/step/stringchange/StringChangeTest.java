package com.quaralia.etl.trans.step.stringchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
