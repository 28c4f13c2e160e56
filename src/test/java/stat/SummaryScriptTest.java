package stat;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.TestSupport;

/**
 * Script mode's summary command: SummaryStat's table of a cam file on standard output.
 */
public class SummaryScriptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScriptPrintsTheSummaryTable() throws Exception {
        // b's bounds are equal and the second set lacks it; z's minimum is 0; the prototype lacks x
        TestSupport.writeFile(folder.getRoot(), "test.cam", "Prototype\n &a 1 1 3 Linear\n &b 2 2 2 Linear\n"
                + " &z 0 0 4 Linear\nSet\n &a 1 1 3 Linear\n &b 2 2 2 Linear\n &z 0 0 4 Linear\n"
                + "Set\n &a 3 1 3 Linear\n &z 2 0 4 Linear\n &x 5 0 9 Linear\n");
        File script = TestSupport.writeFile(folder.getRoot(), "summary.script", "summary test.cam\n");
        String out = TestSupport.runScript(script);
        String[] lines = out.split("\n");
        assertEquals("Parameter\tAverage\tStdDev\tMin\tMax\tProportionMin\tProportionMax\tProportion\tMaxRatio",
                lines[1]);
        assertEquals("a\t2.0\t1.4142135623730951\t1.0\t3.0\t0.0\t1.0\t1.0\t3.0", lines[2]);
        // With equal bounds the proportions print as whole numbers and MaxRatio as 1.0; b's
        // figures come from the first set alone.
        assertEquals("b\t2.0\t0.0\t2.0\t2.0\t1\t1\t0\t1.0", lines[3]);
        // Proportion and MaxRatio divide by the minimum, so a minimum of 0 prints them as
        // Undefined.
        assertEquals("z\t1.0\t1.4142135623730951\t0.0\t2.0\t0.0\t0.5\tUndefined\tUndefined", lines[4]);
        // a from 0 to 1 of its bounds, z from 0 to 0.5; b adds nothing
        assertEquals("Maximum distance between sets = " + Math.sqrt(1.25), lines[8]);
    }

    @Test
    public void aParameterOfOnlyNegativeValuesHasItsLargestAsMax() throws Exception {
        // A maximum that began at zero instead of at the values would print 0.0 here.
        TestSupport.writeFile(folder.getRoot(), "test.cam", "Set\n &m -4 -5 -1 Linear\nSet\n &m -2 -5 -1 Linear\n");
        File script = TestSupport.writeFile(folder.getRoot(), "summary.script", "summary test.cam\n");
        String[] m = TestSupport.runScript(script).split("\n")[2].split("\t");
        assertEquals("-4.0", m[3]);
        assertEquals("-2.0", m[4]);
    }
}
