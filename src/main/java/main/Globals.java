package main;

/**
 * Program-wide state.
 */
public class Globals {
    private static boolean scriptRunning = false;

    // true while a script runs headless
    public static boolean isScriptRunning() {
        return scriptRunning;
    }

    /**
     * Only the main package can set it; GeneNet does before running a script.
     */
    static void setScriptRunning(boolean running) {
        scriptRunning = running;
    }
}
