/*
 * Runs a shortened copy of the sample iterator file through the main window while capturing
 * standard output. It counts the per-run counts lines and checks that the CamGraph2 in the content
 * pane lists as many sets as the last line's passing count. The static find helper searches the
 * component tree depth-first and is also used by CamGraph2Test.
 */
package iterators;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ellaria.CamGraph2;
import main.GeneNet;
import main.TestSupport;

/**
 * The main window runs the sample iterator file: counts after each run, passing sets in a CamGraph2.
 */
public class IteratorRunTest {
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

    // the first component of that class in c
    public static Component find(Container c, Class type) {
        // Depth-first in child order: a matching child is returned before its own children are
        // searched, and null comes back when nothing in the tree matches.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSampleIteratorFilePrintsCountsAndShowsItsPassingSets() throws Exception {
        // The item is only looked up, which fails if Iterators > Run Iterator File... is missing;
        // the run itself is started by calling runIterator directly with the file.
        TestSupport.menuItem(GeneNet.TheMainGui.getJMenuBar(), "Iterators", "Run Iterator File...");
        // Replacing Runs 30 with Runs 4 shortens the run, and the four counts lines asserted below
        // depend on the sample file holding that exact text.
        String text = new String(Files.readAllBytes(Paths.get("models/vulva.iterator"))).replace("Runs 30", "Runs 4");
        final File file = TestSupport.writeFile(folder.getRoot(), "short.iterator", text);
        final Thread[] thread = new Thread[1];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The autoflush stream collects everything printed while the iterator thread runs, and the
        // finally block restores the real stdout even if starting the run fails.
        System.setOut(new PrintStream(out, true));
        try {
            // what the menu item does with the file chosen
            TestSupport.onEdt(new Runnable() {
                public void run() {
                    thread[0] = GeneNet.TheMainGui.runIterator(file);
                }
            });
            // Waits at most 60 seconds; if the thread is still running by then, the check below
            // sees fewer counts lines.
            thread[0].join(60000);
        } finally {
            System.setOut(stdout);
        }
        // a counts line after each run: unknown, unstable, 32123, ...
        String[] lines = out.toString().split("\n");
        int runs = 0;
        int passed = 0;
        for (int i = 0; i < lines.length; i++) {
            // Splitting on tabs puts // at index 0, so index 3 is the third count; for example
            // //\t0\t1\t3 gives passed 3. Only the last matching line's value is kept.
            if (lines[i].matches("//\t\\d+\t\\d+\t.*")) {
                runs++;
                passed = Integer.parseInt(lines[i].split("\t")[3]);
            }
        }
        assertEquals(4, runs);
        // The combo box of the first CamGraph2 found is expected to hold one entry per passing
        // set.
        CamGraph2 graph = (CamGraph2) find(GeneNet.TheMainGui.getContentPane(), CamGraph2.class);
        assertEquals(passed, ((JComboBox) find(graph, JComboBox.class)).getItemCount());
    }
}
