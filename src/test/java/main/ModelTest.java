/*
 * Writes one-cell model files to a temporary folder and checks the engine's results against
 * closed-form values. It covers decay, activation and repression through Hill terms, a parameter
 * changed between runs, and the messages for bad files. Each test reads and runs MODEL afresh
 * through run, to stop time 1 at step 0.001.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import affectors.Affector;
import parameters.Parameter;

/**
 * The engine's rules, on small model files of one cell.
 */
public class ModelTest {
    /**
     * Nodes by index: 0 input, 1 decaying, 2 activated, 3 repressed, 4 both, 5 saturated. Each &
     * line gives a parameter name, its value, two bounds and a scale.
     */
    private static final String MODEL = "Cells 1 1\nStopTime 1\nTimeStep 0.001\n"
            + "&k 0.5 0.1 1 Linear\n&max 0.5 0.1 1 Linear\n&big 5 1 10 Logarithmic\n"
            + "&K 0.25 0.1 1 Linear\n&n 2 1 4 Linear\n"
            + "Node input\n Initial 0.5\n"
            + "Node decaying\n Initial 1\n Decay k\n"
            + "Node activated\n Initial 0\n EnhancerRegion max\n  Activator input K n\n"
            + "Node repressed\n Initial 0\n EnhancerRegion max\n  Repressor input K n\n"
            + "Node both\n Initial 0\n EnhancerRegion max\n  Activator input K n\n  Repressor input K n\n"
            + "Node saturated\n Initial 0\n EnhancerRegion big\n  Activator input K n\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Model run() throws Exception {
        Model model = new Model(TestSupport.writeFile(folder.getRoot(), "test.model", MODEL));
        model.run();
        return model;
    }

    @Test
    public void decayIsFirstOrder() throws Exception {
        // Rate k = 0.5 over time 1 leaves exp(-0.5), about 0.607, of the initial value 1.
        assertEquals(Math.exp(-0.5), run().cells[0].getValue(1), 0.001);
    }

    @Test
    public void anEnhancerRegionProducesAtItsRateTimesItsEnhancersActivities() throws Exception {
        Model model = run();
        // input 0.5, K 0.25, n 2: activation 0.8, repression 0.2
        assertEquals(0.5 * 0.8, model.cells[0].getValue(2), 0.001);
        assertEquals(0.5 * 0.2, model.cells[0].getValue(3), 0.001);
        assertEquals(0.5 * 0.8 * 0.2, model.cells[0].getValue(4), 0.001);
        // The saturated node is expected at exactly 1, even though rate big = 5 times 0.8 would
        // give 4.
        assertEquals(1, model.cells[0].getValue(5), 0);
        // input has no regulation, so it stays at its initial 0.5.
        assertEquals(0.5, model.cells[0].getValue(0), 0);
    }

    @Test
    public void aChangedParameterReachesTheNextRun() throws Exception {
        Model model = run();
        // k is set to 1 for later runs, so after reset the run gives exp(-1), about 0.368.
        Affector.setParameter(new Parameter("k", 1, 0.1F, 1, 0));
        model.reset();
        model.run();
        assertEquals(Math.exp(-1), model.cells[0].getValue(1), 0.001);
    }

    @Test
    public void modelFileErrorsNameTheFileAndLine() throws Exception {
        assertRefused("Cells 1 1\nStopTime 1\nSpeed 2\n", "Unknown keyword Speed in", "at line 3");
        assertRefused("Cells 1 1\nNode a\n Color 200 0", "Unexpected end of file in", "at line 3");
        // With 2 cells, Initial takes 1 or 2 values, so three are refused.
        assertRefused("Cells 2 2\nNode a\n Initial 0 1 0\n", "Initial needs 1 or 2 values in", "at line 3");
        assertRefused("Cells 1 1\n&K 1 0 1 Linear\nNode a\n EnhancerRegion K\n Activator b K K\n",
                "Unknown node b in", "at line 5");
    }

    private void assertRefused(String text, String message, String line) throws Exception {
        File file = TestSupport.writeFile(folder.getRoot(), "bad.model", text);
        try {
            new Model(file);
            fail("read " + text);
        } catch (Exception e) {
            // startsWith lets the message carry more text after the line number.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message + " " + file.getPath() + " " + line));
        }
    }
}
