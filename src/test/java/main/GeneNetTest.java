/*
 * Drives the main window on the sample model started by TestSupport. It runs the model through the
 * Run menu, stops a run from a model state listener and resets the model. It also opens a
 * malformed model file and checks that the current model stays and that the error is printed. Each
 * test gets a fresh program and disposes of its window afterwards.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import albetra.ModelStateChangeListener;

/**
 * The main window's jobs on the sample model: run, stop, reset, and a model file that fails to read.
 */
public class GeneNetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GeneNet program;

    @Before
    public void start() throws Exception {
        program = TestSupport.startProgram();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    @Test
    public void runAdvancesTheModelToItsStopTime() throws Exception {
        Model model = program.getModel();
        TestSupport.runModel(model);
        assertEquals(100, model.getTime(), 0.001);
        // Cell 12's node 1 is expected above 0.2 at the end of the run.
        assertTrue(model.cells[12].getValue(1) > 0.2);
    }

    @Test
    public void stopHaltsARun() throws Exception {
        final Model model = program.getModel();
        // The listener clicks Run > Stop from within updateAll as soon as time passes zero, so the
        // run is expected to end early with a positive time.
        model.getModelState().addModelStateChangeListener(new ModelStateChangeListener() {
            public void updateAll() {
                if (model.getTime() > 0) {
                    TestSupport.menuItem(GeneNet.TheMainGui.getJMenuBar(), "Run", "Stop").doClick(0);
                }
            }

            public void updateNode(int cellIndex, int nodeIndex, float value) {
            }
        });
        TestSupport.runModel(model);
        // The upper bound of 2 allows for steps taken before the stop takes effect, compared with
        // a full run to 100.
        assertTrue(model.getTime() > 0 && model.getTime() < 2);
    }

    @Test
    public void resetRestoresTheInitialValues() throws Exception {
        Model model = program.getModel();
        TestSupport.runModel(model);
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Run", "Reset");
        assertEquals(0, model.getTime(), 0);
        // Every node of every cell must be back at exactly its initial value, with no tolerance.
        for (int c = 0; c < model.numCells; c++) {
            for (int i = 0; i < model.net.numNodes; i++) {
                assertEquals(model.cells[c].getInitialValue(i), model.cells[c].getValue(i), 0);
            }
        }
    }

    @Test
    public void aModelFileThatFailsToReadLeavesTheCurrentModel() throws Exception {
        final File bad = TestSupport.writeFile(folder.getRoot(), "bad.model", "Cells 15 15\nStopTime 100\nNods x\n");
        Model before = program.getModel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The read error is printed to standard output, which is captured here and restored in the
        // finally block.
        System.setOut(new PrintStream(out, true));
        final boolean[] opened = new boolean[1];
        try {
            TestSupport.onEdt(new Runnable() {
                public void run() {
                    opened[0] = GeneNet.TheMainGui.networkIO(0, bad);
                }
            });
        } finally {
            System.setOut(stdout);
        }
        // networkIO is expected to return false, and assertSame checks that the very same Model
        // object is still current.
        assertFalse(opened[0]);
        assertSame(before, program.getModel());
        assertTrue(out.toString(), out.toString().contains("Unknown keyword Nods in " + bad.getPath() + " at line 3"));
    }
}
