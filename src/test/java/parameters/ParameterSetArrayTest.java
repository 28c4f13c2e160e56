/*
 * Checks that reading a malformed cam file throws an exception whose message gives the fault, then
 * the file's path, then the line where reading stopped.
 */
package parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import main.TestSupport;

/**
 * Cam files that fail to read.
 */
public class ParameterSetArrayTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void camFileErrorsNameTheFileAndLine() throws Exception {
        assertRefused("&k 1 0 2 Linear\n", "&k outside a set in", "at line 1");
        assertRefused("Set\n &k 1 0 2 Linear\n Score 1\n", "Unknown keyword Score in", "at line 3");
        assertRefused("Set\n &Score high\n", "Expected a number but found high in", "at line 2");
        assertRefused("Set\n &k 1 0 2 Linear\n &n 1 0 2", "Unexpected end of file in", "at line 3");
    }

    private void assertRefused(String text, String message, String line) throws Exception {
        File file = TestSupport.writeFile(folder.getRoot(), "bad.cam", text);
        try {
            new ParameterSetArray(file);
            // Reached only if the constructor accepts the text; fail throws an AssertionError,
            // which is an Error and not an Exception, so the catch below lets it through.
            fail("read " + text);
        } catch (Exception e) {
            assertEquals(message + " " + file.getPath() + " " + line, e.getMessage());
        }
    }
}
