/*
 * Checks the Time Graph, opened from the main window, on runs of the sample model. Each run is
 * kept as a data set, which can be shown and stepped through from the toolbar; the toolbar is
 * reached by component index. Saving writes one line per time point, cell and node. The test
 * counts the saved lines by the data set number in the first field. The temporary folder rule
 * gives each test a fresh directory for the saved file.
 */
package albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.GeneNet;
import main.Model;
import main.TestSupport;

/**
 * The Time Graph opened from the main window on the sample model.
 */
public class TimeGraphTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Model model;
    private TimeGraph graph;

    @Before
    public void start() throws Exception {
        model = TestSupport.startProgram().getModel();
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Windows", "Time Graph");
        // Found depth first in the main window through the Parameter Viewer test's finder.
        graph = (TimeGraph) ParameterViewerTest.find(GeneNet.TheMainGui.getContentPane(), TimeGraph.class, null);
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    // Run > Reset, then a run
    private void resetAndRun() throws Exception {
        TestSupport.click(GeneNet.TheMainGui.getJMenuBar(), "Run", "Reset");
        TestSupport.runModel(model);
    }

    // the toolbar's i-th component: 2 data sets, 3 left arrow, 4 set shown, 5 right arrow, 7 time points
    private Component tool(int i) {
        return ((JToolBar) ParameterViewerTest.find(graph, JToolBar.class, null)).getComponent(i);
    }

    private String text(int i) {
        Component c = tool(i);
        return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
    }

    private void press(final AbstractButton button) throws Exception {
        TestSupport.onEdt(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    // number of lines of the saved file per data set
    private int[] savedLines(int sets) throws Exception {
        final File file = new File(folder.getRoot(), "data.txt");
        TestSupport.onEdt(new Runnable() {
            public void run() {
                // Saved on the event thread, then read back once the save has finished.
                graph.saveDataSets(file);
            }
        });
        int[] lines = new int[sets];
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] f = line.split(" ");
            // The first field is the data set number and is used as an index, so it must be below
            // sets.
            lines[Integer.parseInt(f[0])]++;
            // The line with 100.0, 12 and 1 in fields two to four is taken as time 100, cell 12,
            // fate1, and its value must have risen above 0.2.
            if (f[1].equals("100.0") && f[2].equals("12") && f[3].equals("1")) {
                assertTrue(line, Float.parseFloat(f[4]) > 0.2);
            }
        }
        reader.close();
        return lines;
    }

    @Test
    public void everyRunIsADataSetAndTheSavedFileHoldsThemAll() throws Exception {
        // Two runs give two data sets.
        TestSupport.runModel(model);
        resetAndRun();
        assertEquals("2", text(2));
        // 101 time points, t = 0 to 100, of 15 cells and 4 nodes each
        int[] lines = savedLines(2);
        // 101 * 15 * 4 = 6060 lines for each set.
        assertEquals(6060, lines[0]);
        assertEquals(6060, lines[1]);
        // a file that can't be written is reported
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured while a directory is passed in place of a file. It is
        // restored in finally, even if the save throws.
        System.setOut(new PrintStream(out, true));
        try {
            graph.saveDataSets(folder.getRoot());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().startsWith("Could not save data sets: "));
    }

    @Test
    public void theArrowsStepBetweenDataSetsAndOverWriteKeepsTheLastRun() throws Exception {
        TestSupport.runModel(model);
        // The second run stops at 50, so its set has 51 time points, against 101 for the first
        // set.
        model.setStopTime(50);
        resetAndRun();
        assertEquals("51", text(7));
        for (int i = 0; i < 2; i++) {
            // Two left steps from set 2 stop at set 1, and the time point count changes with it to
            // 101.
            TestSupport.userClick((AbstractButton) tool(3));
        }
        assertEquals("1", text(4));
        assertEquals("101", text(7));
        for (int i = 0; i < 2; i++) {
            // Two right steps stop at set 2, the last set.
            TestSupport.userClick((AbstractButton) tool(5));
        }
        assertEquals("2", text(4));
        // Tool 0 makes the next run replace the stored sets, so only one set of 51 * 60 = 3060
        // lines remains.
        press((AbstractButton) tool(0));
        resetAndRun();
        assertEquals("1", text(2));
        assertEquals(3060, savedLines(1)[0]);
    }

    @Test
    public void quickGraphsAndFitToWindowLayOutTheGraphs() throws Exception {
        TestSupport.runModel(model);
        JMenuBar menu = graph.getJMenuBar();
        // Builds one graph per node, four in all.
        TestSupport.click(menu, "Auto-graphs", "All nodes/All cells, one node per graph");
        Container graphs = (Container) ((JScrollPane) ParameterViewerTest.find(graph, JScrollPane.class, null))
                .getViewport().getView();
        assertEquals(4, graphs.getComponentCount());
        // laid out without a resize of the window
        for (int i = 0; i < 4; i++) {
            assertTrue(graphs.getComponent(i).getHeight() > 100);
        }
        TestSupport.click(menu, "Graph", "Options");
        Frame options = null;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // The Options window is a visible top-level frame, found by its title.
            if (frames[i].isVisible() && frames[i].getTitle().equals("Options")) {
                options = frames[i];
            }
        }
        int width = ((JScrollPane) ParameterViewerTest.find(graph, JScrollPane.class, null)).getViewport().getWidth();
        press((AbstractButton) ParameterViewerTest.find(options, AbstractButton.class, "Fit to Window"));
        options.dispose();
        Container first = (Container) graphs.getComponent(0);
        Component paint = first.getComponent(first.getComponentCount() - 1);
        // After Fit to Window, the last component of the first graph is as wide as the part of the
        // viewport to the right of its x, within one pixel.
        assertEquals(width - paint.getX(), paint.getPreferredSize().width, 1);
        // the options window leaves the Time Graph its iconify button
        assertTrue(graph.isIconifiable());
        // a graph's own buttons move it down and up and close it
        TestSupport.userClick(TestSupport.iconButton(first, "MSEDownIcon"));
        // Down swaps the graph with the one below it, Up brings it back, and Close removes it from
        // the panel.
        assertSame(first, graphs.getComponent(1));
        TestSupport.userClick(TestSupport.iconButton(first, "MSEUpIcon"));
        assertSame(first, graphs.getComponent(0));
        TestSupport.userClick(TestSupport.iconButton(first, "MSECloseIcon"));
        assertEquals(3, graphs.getComponentCount());
        assertTrue(first.getParent() == null);
    }
}
