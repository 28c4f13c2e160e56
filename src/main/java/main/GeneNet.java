package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import albetra.MainGui;
import iterators.ModelIterator;
import main.event.NetworkEvent;
import main.event.NetworkEventListener;
import parameters.ParameterSetArray;
import stat.SummaryStat;

/**
 * The program: holds the current model. Started with a model file it opens the main window on it;
 * started with "-script FILE" it runs the commands of FILE without a window.
 */
public class GeneNet {
    public static MainGui TheMainGui = null;
    private Model TheModel = null;
    private Vector NetworkListeners = new Vector();

    public static void main(final String[] args) throws Exception {
        final GeneNet program = new GeneNet();
        // Exactly two arguments beginning "-script" run headless; anything else opens the window,
        // taking a first argument as a model file.
        if (args.length == 2 && args[0].equals("-script")) {
            // Set before the script runs, so iterator output goes through printScript.
            Globals.setScriptRunning(true);
            try {
                program.runScript(new File(args[1]));
            } catch (Exception e) {
                // A failing script prints its message, which names file and line, and exits with
                // status 1.
                GlobalIO.printlnGeneral(e.getMessage());
                System.exit(1);
            }
            return;
        }
        // The window is built on the event thread; invokeAndWait makes main return only once it is
        // up.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TheMainGui = new MainGui(program);
                TheMainGui.setVisible(true);
                if (args.length > 0) {
                    TheMainGui.networkIO(0, new File(args[0]));
                }
            }
        });
    }

    public Model getModel() {
        return TheModel;
    }

    /**
     * Reads a model file to replace the current model and tells the network listeners; a file
     * that fails to read leaves the current model and says why.
     */
    public boolean openModel(File file) {
        try {
            // TheModel is assigned only if the constructor succeeds, so a bad file leaves the
            // previous model in place.
            TheModel = new Model(file);
        } catch (Exception e) {
            GlobalIO.printlnGeneral("Could not open model: " + e.getMessage());
            return false;
        }
        NetworkEvent event = new NetworkEvent(0, 0, TheModel.net);
        // A copy, so a listener that adds a listener does not disturb this loop.
        Object[] listeners = NetworkListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((NetworkEventListener) listeners[i]).networkChanged(event);
        }
        return true;
    }

    public void addNetworkListener(NetworkEventListener listener) {
        NetworkListeners.add(listener);
    }

    /**
     * Runs a script's commands, one a line: "open FILE" opens a model file, "run" runs the model
     * to its stop time and prints every cell's values, "iterate FILE" runs an iterator file on it,
     * "summary FILE" prints SummaryStat's table of a cam file. File names are relative to the
     * script's folder.
     */
    public void runScript(File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            BetterTokenizer st = new BetterTokenizer(reader, file.getPath());
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                // A number token still carries its text in sval, so "5" ends as "Unknown command
                // 5".
                String command = st.sval;
                if ("open".equals(command)) {
                    // A failed open prints why and the script goes on, with the previous model or
                    // none.
                    openModel(scriptFile(file, GeneralInput.nextWord(st)));
                } else if ("summary".equals(command)) {
                    SummaryStat stat = new SummaryStat();
                    stat.init(new ParameterSetArray(scriptFile(file, GeneralInput.nextWord(st))));
                    stat.run();
                } else if (TheModel == null) {
                    throw GeneralInput.error(st, "No model open for " + command);
                } else if ("run".equals(command)) {
                    // No reset: a second "run" goes on from the current state, and one past the
                    // stop time only prints again.
                    TheModel.run();
                    printState();
                } else if ("iterate".equals(command)) {
                    // The iterator runs on the script's thread and finishes before the next
                    // command.
                    ModelIterator.load(scriptFile(file, GeneralInput.nextWord(st)), TheModel).run();
                } else {
                    throw GeneralInput.error(st, "Unknown command " + command);
                }
            }
        } finally {
            reader.close();
        }
    }

    private static File scriptFile(File script, String name) {
        File file = new File(name);
        if (file.isAbsolute()) {
            return file;
        }
        // Relative names go against the script's folder, not the working directory.
        return new File(script.getAbsoluteFile().getParentFile(), name);
    }

    // the model's time and every cell's node values
    private void printState() {
        GlobalIO.printlnScript("Time " + TheModel.getTime());
        for (int c = 0; c < TheModel.numCells; c++) {
            StringBuffer line = new StringBuffer("Cell " + c);
            for (int i = 0; i < TheModel.net.numNodes; i++) {
                line.append("\t" + TheModel.net.getNode(i).getName() + " " + TheModel.cells[c].getValue(i));
            }
            GlobalIO.printlnScript(line.toString());
        }
    }
}
