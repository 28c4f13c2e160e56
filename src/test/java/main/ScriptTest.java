package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Script mode: a script that opens the sample model and runs it prints the final values.
 */
public class ScriptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScriptRunPrintsTheFinalPattern() throws Exception {
        Files.copy(new File(TestSupport.SAMPLE_MODEL).toPath(), new File(folder.getRoot(), "vulva.model").toPath());
        File script = TestSupport.writeFile(folder.getRoot(), "run.script", "open vulva.model\nrun\n");
        String out = TestSupport.runScript(script);
        // script mode stays on after the script ends
        assertTrue(Globals.isScriptRunning());
        String[] lines = out.split("\n");
        // the first line gives the time, then one line per cell, so cell c is on line c + 1
        assertEquals("Time 100.0", lines[0]);
        String pattern = "";
        for (int c = 10; c < 15; c++) {
            pattern += fate(lines[c + 1]);
        }
        assertEquals("32123", pattern);
    }

    // '1', '2' or '3' for a cell whose one fate is above 0.2 and the others below 0.05
    private static char fate(String line) {
        String[] words = line.trim().split("\\s+");
        // the three fate values are the 6th, 8th and 10th words of a cell's line
        float[] fates = {Float.parseFloat(words[5]), Float.parseFloat(words[7]), Float.parseFloat(words[9])};
        for (int i = 0; i < 3; i++) {
            if (fates[i] > 0.2 && fates[(i + 1) % 3] < 0.05 && fates[(i + 2) % 3] < 0.05) {
                return (char) ('1' + i);
            }
        }
        return '?';
    }
}
