/*
 * Exercises VulvaClassifyIterator and ModelIterator directly on loaded models, without the main
 * window. Each iterator is built through load, which calls init with the model and its net and
 * then parses key lines from a string. After run, the tests read the categories counts, didPass
 * and the success list. They also check that copy gives independent parameters and that the points
 * drawn for varied parameters fall within bounds. The last test checks the messages
 * ModelIterator.load gives for bad files.
 */
package iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.BetterTokenizer;
import main.Model;
import main.TestSupport;

/**
 * The iterator's rules on the sample model and a slow one: classification, passing, copies, the
 * points drawn, and iterator file errors.
 */
public class VulvaClassifyIteratorTest {
    // fate3 still rising at the stop time: cells 10-14 read "?????" at 100 and "33333" at 400
    private static final String SLOW_MODEL = "Cells 15 15\n&max 0.0015 0.001 0.002 Linear\n"
            + "Node fate1\n Initial 0\nNode fate2\n Initial 0\nNode fate3\n Initial 0\n EnhancerRegion max\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * init comes before loadParameters, and the same iterator is returned so that vulva can cast
     * it.
     */
    private static ModelIterator load(ModelIterator it, Model model, String keys) throws Exception {
        it.init(model.net, model);
        it.loadParameters(new BetterTokenizer(new StringReader(keys), "test.iterator"));
        return it;
    }

    private static VulvaClassifyIterator vulva(Model model, String keys) throws Exception {
        return (VulvaClassifyIterator) load(new VulvaClassifyIterator(), model, keys);
    }

    /**
     * Sums the per-category counts, so a test can tell whether runs landed in categories other
     * than the one it checks.
     */
    private static int total(int[] categories) {
        int sum = 0;
        for (int i = 0; i < categories.length; i++) {
            sum += categories[i];
        }
        return sum;
    }

    @Test
    public void theSamplePatternIsCountedAndPassesOnlyWithSaveFirstPattern() throws Exception {
        Model model = new Model(new File(TestSupport.SAMPLE_MODEL));
        VulvaClassifyIterator saving = vulva(model, "SaveFirstPattern\n");
        saving.run();
        // Index 2 counts 32123 patterns; the sample model gives one at its parameters, and with
        // SaveFirstPattern that run passes and is saved as Run 1 with score 0.
        assertEquals(1, saving.categories[2]);
        assertTrue(saving.didPass());
        assertEquals(1, saving.getSuccessList().size());
        assertEquals(0, saving.getSuccessList().getScore(0), 0);
        assertEquals("Run 1", saving.getSuccessList().getName(0));

        // The same model is reused: without SaveFirstPattern the pattern is still counted as
        // 32123, but the run does not pass, nothing is saved and the stop time stays 100.
        VulvaClassifyIterator plain = vulva(model, "");
        plain.run();
        assertEquals(1, plain.categories[2]);
        assertFalse(plain.didPass());
        assertEquals(0, plain.getSuccessList().size());
        assertEquals(100, model.getStopTime(), 0);
    }

    @Test
    public void aPatternThatChangesAfterTheStopTimeIsUnstableAndFails() throws Exception {
        Model model = new Model(TestSupport.writeFile(folder.getRoot(), "slow.model", SLOW_MODEL));
        // SaveUnknowns is given too, yet nothing is saved, because the run lands in category 1
        // (unstable), which does not pass.
        VulvaClassifyIterator it = vulva(model, "SaveUnknowns\nSaveFirstPattern\n");
        it.run();
        assertEquals(1, it.categories[1]);
        // A total of 1 shows the single run was counted only as unstable.
        assertEquals(1, total(it.categories));
        assertFalse(it.didPass());
        assertEquals(0, it.getSuccessList().size());
    }

    @Test
    public void aCopyRunsAloneWithItsOwnParameters() throws Exception {
        Model model = new Model(new File(TestSupport.SAMPLE_MODEL));
        VulvaClassifyIterator it = vulva(model, "SaveFirstPattern\nVary decay\nRuns 2\n");
        // The copy's bound and value are changed to show they are not shared: the original keeps
        // upper bound 2 and value 1.
        VulvaClassifyIterator copy = (VulvaClassifyIterator) it.copy();
        copy.parsTV.setUpperBound(0, 1.5F);
        copy.theFunction.setValue(0, 2);
        assertEquals(2, it.parsTV.getUpperBound(0), 0);
        assertEquals(1, it.theFunction.getValue(0), 0);
        // Only the copy runs: Runs 2 gives two runs, both counted as 32123 and both saved, while
        // the original's counts and list stay empty.
        copy.run();
        // every decay within the bounds gives 32123
        assertEquals(2, copy.categories[2]);
        assertEquals(2, copy.getSuccessList().size());
        assertEquals(0, total(it.categories));
        assertEquals(0, it.getSuccessList().size());
    }

    @Test
    public void pointsAreDrawnWithinTheBoundsLinearlyOrLogarithmically() throws Exception {
        final Vector points = new Vector();
        // doRun records a clone of p for each run, so the sampling done by run can be checked
        // without a simulation; copy returns null and didPass returns false.
        ModelIterator it = new ModelIterator() {
            public ModelIterator copy() {
                return null;
            }

            public void doRun() {
                // Storing a clone keeps each recorded entry unchanged if p is altered by later
                // runs.
                points.add(p.clone());
            }

            public boolean didPass() {
                return false;
            }
        };
        // K_sig_fate1 0.3..1 Linear, n_hill 2..10 Logarithmic
        load(it, new Model(new File(TestSupport.SAMPLE_MODEL)), "Vary K_sig_fate1\nVary n_hill\nRuns 400\n");
        it.run();
        assertEquals(400, points.size());
        int[] below = new int[2];
        for (int i = 0; i < points.size(); i++) {
            float[] point = (float[]) points.get(i);
            assertTrue(point[0] >= 0.3F && point[0] <= 1);
            assertTrue(point[1] >= 2 && point[1] <= 10);
            // The Linear midpoint is (0.3 + 1) / 2 = 0.65; for Logarithmic it is the midpoint of
            // the logs, exp((ln 2 + ln 10) / 2) = sqrt(20), about 4.47.
            below[0] += point[0] < 0.65 ? 1 : 0;
            below[1] += point[1] < Math.sqrt(20) ? 1 : 0;
        }
        // half below the middle of the range, or of its logarithm
        assertEquals(200, below[0], 40);
        assertEquals(200, below[1], 40);
    }

    @Test
    public void iteratorFileErrorsNameTheKeyAndLine() throws Exception {
        Model model = new Model(new File(TestSupport.SAMPLE_MODEL));
        assertRefused(model, "VulvaClassifyIterator\nSaveFirstPattern\nRunz 3\n", "Unknown key Runz in", "at line 3");
        assertRefused(model, "VulvaClassifyIterator\n\nVary K_none\n", "Unknown parameter K_none in", "at line 3");
        assertRefused(model, "NoIterator\n", "Unknown iterator NoIterator in", "at line 1");
    }

    private void assertRefused(Model model, String text, String message, String line) throws Exception {
        File file = TestSupport.writeFile(folder.getRoot(), "bad.iterator", text);
        // fail throws an AssertionError, which is an Error and not an Exception, so the catch
        // below does not swallow it.
        try {
            ModelIterator.load(file, model);
            fail("loaded " + text);
        } catch (Exception e) {
            // The whole message must match exactly: the text, the file path and the line, joined
            // by single spaces.
            assertEquals(message + " " + file.getPath() + " " + line, e.getMessage());
        }
    }
}
