package main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Script mode: "iterate FILE" runs an iterator file on the open model and prints its counts.
 */
public class IterateScriptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScriptRunsAnIteratorFileHeadless() throws Exception {
        // the script names its files without a folder, so the model and iterator files sit beside
        // it
        Files.copy(new File(TestSupport.SAMPLE_MODEL).toPath(), new File(folder.getRoot(), "vulva.model").toPath());
        String text = new String(Files.readAllBytes(Paths.get("models/vulva.iterator"))).replace("Runs 30", "Runs 3");
        TestSupport.writeFile(folder.getRoot(), "short.iterator", text);
        File script = TestSupport.writeFile(folder.getRoot(), "run.script", "open vulva.model\niterate short.iterator\n");
        String out = TestSupport.runScript(script);
        // a counts line after each run, the last adding up to the runs
        String[] lines = out.split("\n");
        int runs = 0;
        int total = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].matches("//\t\\d+\t\\d+\t.*")) {
                runs++;
                String[] counts = lines[i].trim().split("\t");
                // reset per line, so only the last counts line is summed; its counts, from field 1
                // on, must add up to the 3 runs
                total = 0;
                for (int j = 1; j < counts.length; j++) {
                    total += Integer.parseInt(counts[j]);
                }
            }
        }
        assertEquals(3, runs);
        assertEquals(3, total);
    }
}
