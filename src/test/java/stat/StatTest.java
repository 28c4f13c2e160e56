/*
 * Drives the running program's Stats menu the way a user would, checking what each statistic
 * writes for a small cam file. Each test chooses a menu item on the event thread and then, from
 * the test thread, polls for each file dialog that comes up. The first dialog gets the cam file
 * and the second the output file. The test then waits until the output file has content and reads
 * it. The tests share the temporary folder, and the program is started anew for each test.
 */
package stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.GeneNet;
import main.TestSupport;
import parameters.ParameterSetArray;

/**
 * The Stats menu's statistics on small cam files, the file dialogs answered as a user would.
 */
public class StatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        TestSupport.startProgram();
    }

    @After
    public void stop() throws Exception {
        TestSupport.stopProgram();
    }

    @Test
    public void summaryWritesEveryParametersFiguresThenTheAveragesAndTheLargestDistance() throws Exception {
        String[] lines = runStat("Summary", "Set\n &k 1 1 4 Linear\n &n 2 1 16 Logarithmic\n"
                + "Set\n &k 2 1 4 Linear\n &n 8 1 16 Logarithmic\n"
                + "Set\n &k 4 1 4 Linear\n &n 4 1 16 Logarithmic\n").split("\n");
        // k's values 1, 2 and 4 have mean 7/3; their squared deviations sum to 14/3, which over n
        // - 1 = 2 gives 7/3, and its root is 1.5275; 1 and 4 sit at 0 and 1 of the bounds 1..4,
        // and 4 / 1 gives the last figure.
        assertEquals("k\t2.3333333333333335\t1.5275252316519468\t1.0\t4.0\t0.0\t1.0\t1.0\t4.0", lines[1]);
        // min 2 at (2 - 1) / 15 of the bounds, max 8 at 7 / 15, (8 / 2) / (16 / 1) = 0.25
        assertEquals("n\t4.666666666666667\t3.0550504633038935\t2.0\t8.0\t0.06666666666666667\t0.4666666666666667"
                + "\t0.25\t4.0", lines[2]);
        // The checked columns match the means of the two parameters' figures: 0 and 1/15 average
        // to 0.0333, 1 and 0.25 to 0.625, and 4 and 4 to 4.
        String[] averages = lines[4].split("\t");
        assertEquals(0.0333333, Double.parseDouble(averages[5]), 1e-6);
        assertEquals(0.625, Double.parseDouble(averages[9]), 1e-6);
        assertEquals(4, Double.parseDouble(averages[11]), 1e-6);
        // sets 1 and 3: k from 0 to 1 of its bounds, n from 0.25 to 0.5 on the log scale
        assertEquals("Maximum distance between sets = " + Math.sqrt(1.0625), lines[6]);
    }

    @Test
    public void tendenciesWritesEachParametersNarrowestWindowAsItsBounds() throws Exception {
        String text = runStat("Parameter Tendencies", "Set\n &a 1 1 100 Linear\n &b 1 1 1e5 Logarithmic\n"
                + " &c 1 0.5 2e6 Linear\nSet\n &a 2 1 100 Linear\n &b 30 1 1e5 Logarithmic\n &c 100 0.5 2e6 Linear\n"
                + "Set\n &a 10 1 100 Linear\n &b 600 1 1e5 Logarithmic\n &c 1e4 0.5 2e6 Linear\n"
                + "Set\n &a 11 1 100 Linear\n &b 15000 1 1e5 Logarithmic\n &c 1e6 0.5 2e6 Linear\n");
        // half the values: a's narrowest window 10..11 widened to a factor of 10, b's 30..600 (a
        // factor of 20), c's every window a factor of 100, so its bounds stay
        assertEquals("&a\t1.0\t10.0\t100.0\tLinear\n&b\t1.0\t30.0\t600.0\tLogarithmic\n"
                + "&c\t1.0\t0.5\t2000000.0\tLinear\n", text);
    }

    @Test
    public void histogramCountsEachSetsScoreInItsBin() throws Exception {
        // The prototype's Score 0 is not counted, so the first bin holds only 0.5; 2 joins 2.5 in
        // the 2.0-3.0 bin; 20 and -0.5 fall outside the twenty unit bins from 0 and are not
        // counted.
        String[] lines = runStat("Value Field Histogram", "Prototype\n &k 1 0 2 Linear\n &Score 0\n"
                + "Set\n &k 1 0 2 Linear\n &Score 0.5\nSet\n &Score 2.5\n"
                + "Set\n &Score 19.5\nSet\n &Score 2\nSet\n &Score 20\nSet\n &Score -0.5\n").split("\n");
        assertEquals("Histogram of Score values for file out.txt", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("0.0-1.0\t1.0-2.0\t2.0-3.0\t"));
        assertEquals("1\t0\t2\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t0\t1\t", lines[2]);
    }

    @Test
    public void catchAllBinsCountTheValuesBelowAndAboveTheRange() throws Exception {
        ValueFieldHistogramStat stat = new ValueFieldHistogramStat();
        stat.catchAllBins = true;
        stat.numBins = 2;
        stat.startValue = 1;
        stat.init(new ParameterSetArray(TestSupport.writeFile(folder.getRoot(), "test.cam",
                "Set\n &Score 0.5\nSet\n &Score 1\nSet\n &Score 2.5\nSet\n &Score 3\nSet\n &Score 7\n")));
        // The stat is started on its own thread so that this thread stays free to answer the
        // output-file dialog; the cam file was given straight to init, so that dialog is the only
        // one answered.
        new Thread(stat).start();
        File out = new File(folder.getRoot(), "out.txt");
        answer(out);
        String[] lines = output(out).split("\n");
        assertEquals("<1.0\t1.0-2.0\t2.0-3.0\t>3.0", lines[1]);
        // 0.5 is below 1, 1 opens the first bin, 2.5 lands in the second, and both 3 and 7 are
        // counted above the range, so the upper edge 3 is not part of the last bin.
        assertEquals("1\t1\t1\t2\t", lines[2]);
    }

    @Test
    public void aCamFileThatFailsToReadIsRefusedAndTheStatNotRun() throws Exception {
        File cam = TestSupport.writeFile(folder.getRoot(), "bad.cam", "Set\n &k 1 0 2 Linear\n &n 1 0 2 Lin\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The refusal is checked in printed output, so standard output is captured while the menu
        // item runs.
        System.setOut(new PrintStream(out, true));
        try {
            choose("Summary");
            answer(cam);
            // An empty task is passed through TestSupport.onEdt, placed behind whatever the menu
            // action queued on the event thread, before standard output is put back.
            TestSupport.onEdt(new Runnable() {
                public void run() {
                }
            });
        } finally {
            // Restored in finally so that later output is printed normally even if a step throws.
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().contains("Unknown variation type Lin in " + cam.getPath() + " at line 3"));
        Thread.sleep(500);
        // After the pause no dialog asks for an output file, which shows the stat did not go on
        // after the refusal.
        assertEquals(null, visibleFileDialog());
    }

    // runs the stat of the Stats menu on a cam file of that text; what it wrote
    private String runStat(String item, String cam) throws Exception {
        // The first dialog takes the cam file, the second the file the stat writes to.
        choose(item);
        answer(TestSupport.writeFile(folder.getRoot(), "test.cam", cam));
        File out = new File(folder.getRoot(), "out.txt");
        answer(out);
        return output(out);
    }

    private static void choose(final String item) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Clicked on the event thread with no press delay; invokeLater lets the test
                // thread go on to poll for the dialog.
                TestSupport.menuItem(GeneNet.TheMainGui.getJMenuBar(), "Stats", item).doClick(0);
            }
        });
    }

    /**
     * Returns the first visible file dialog among all the windows, or null if none is showing.
     */
    private static FileDialog visibleFileDialog() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof FileDialog && windows[i].isVisible()) {
                return (FileDialog) windows[i];
            }
        }
        return null;
    }

    // waits for a file dialog and answers it with the file
    private static void answer(File file) throws Exception {
        // Gives up after ten seconds, so a stat that never asks for a file fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (visibleFileDialog() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No file dialog");
            }
            Thread.sleep(10);
        }
        // the native dialog comes up a moment after the window is visible
        Thread.sleep(500);
        FileDialog dialog = visibleFileDialog();
        // The directory ends with a separator, and hiding the dialog after setting it ends the
        // modal wait with this file as the choice.
        dialog.setDirectory(file.getParent() + File.separator);
        dialog.setFile(file.getName());
        dialog.setVisible(false);
    }

    // the text of the file once the stat has written it
    private static String output(File file) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // An empty file means the stat has not written yet; once any bytes exist the file is read
        // in the platform's default charset.
        while (file.length() == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Nothing written");
            }
            Thread.sleep(10);
        }
        return new String(Files.readAllBytes(file.toPath()));
    }
}
