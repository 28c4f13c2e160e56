package iterators;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Random;

import affectors.Affector;
import albetra.SuccessList;
import main.BetterTokenizer;
import main.Cell;
import main.GeneralInput;
import main.GlobalIO;
import main.Globals;
import main.Model;
import main.Network;
import parameters.ParameterSet;

/**
 * Runs a model over points p of the parameters to vary, drawn within their bounds; a subclass
 * runs and judges the model at each point (doRun, didPass), and the sets that pass go to the
 * success list.
 */
public abstract class ModelIterator implements Runnable {
    protected Model model;
    protected Network network;
    protected Cell[] cells;
    // a point of the parameters to vary
    protected float[] p;
    // the parameters to vary, with their bounds
    protected ParameterSet parsTV = new ParameterSet();
    protected int nParsTV = 0;
    // every parameter of the model, as F(p) sets them
    protected ParameterSet theFunction;
    // the score of the last run; didPass judges it
    protected float finalScore;
    // holds the stop time of the model's runs
    protected Model origStopper;
    protected int runs = 1;
    protected SuccessList successList = new SuccessList();
    private boolean print = false;
    private Random random = new Random();

    /**
     * Reads an iterator file: the name of the iterator's class in this package, then its keys.
     * The iterator works on the given model.
     */
    public static ModelIterator load(File file, Model model) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            BetterTokenizer st = new BetterTokenizer(reader, file.getPath());
            String name = GeneralInput.nextWord(st);
            ModelIterator iterator;
            try {
                // The name must be a class in package iterators with a no-argument constructor;
                // any failure here, including a class that is no ModelIterator, reads as an
                // unknown iterator.
                iterator = (ModelIterator) Class.forName("iterators." + name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw GeneralInput.error(st, "Unknown iterator " + name);
            }
            // init must come before loadParameters: "Vary" looks names up in theFunction, which
            // init creates.
            iterator.init(model.net, model);
            iterator.loadParameters(st);
            return iterator;
        } finally {
            reader.close();
        }
    }

    public void init(Network inNetwork, Model inModel) {
        network = inNetwork;
        model = inModel;
        cells = inModel.cells;
        origStopper = inModel;
        theFunction = new ParameterSet("Function");
    }

    public void setPrint(boolean on) {
        print = on;
    }

    public SuccessList getSuccessList() {
        return successList;
    }

    public abstract ModelIterator copy() throws Exception;

    // runs the model at point p and sets finalScore
    public abstract void doRun();

    public abstract boolean didPass();

    // reads key lines to the end of the file
    public void loadParameters(BetterTokenizer st) throws Exception {
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if (st.ttype != StreamTokenizer.TT_WORD) {
                throw GeneralInput.error(st, "Expected a key but found " + st.nval);
            }
            loadParameter(st.sval, st);
        }
    }

    // "Vary name" adds a parameter to vary, "Runs n" sets the number of runs
    protected void loadParameter(String info, BetterTokenizer st) throws Exception {
        if (info.equals("Vary")) {
            String name = GeneralInput.nextWord(st);
            try {
                // Any failure to find or copy the parameter is reported as unknown, with the file
                // and line.
                parsTV.addParameter(theFunction.getParameter(theFunction.getPosition(name)).copy());
            } catch (Exception e) {
                throw GeneralInput.error(st, "Unknown parameter " + name);
            }
            // Counted only after the add succeeded, so nParsTV always equals the number of
            // parameters in parsTV.
            nParsTV++;
        } else if (info.equals("Runs")) {
            // Truncated to an int; 0 or less makes run do nothing.
            runs = (int) GeneralInput.nextNumber(st);
        } else {
            throw GeneralInput.error(st, "Unknown key " + info);
        }
    }

    // puts the model back in its initial state
    public void reset() {
        model.reset();
    }

    // runs the model from its initial state to the stop time at point p
    public void F(float[] point) {
        // Every point starts from the initial state; continueF alone carries on from wherever the
        // last run stopped.
        reset();
        continueF(point);
    }

    // sets the parameters to point p and runs the model on from its current state to the stop time
    public void continueF(float[] point) {
        // point[i] belongs to the i-th parameter to vary, so point needs at least nParsTV entries.
        for (int i = 0; i < nParsTV; i++) {
            for (int j = 0; j < theFunction.getNumParams(); j++) {
                if (theFunction.getName(j).equals(parsTV.getName(i))) {
                    theFunction.setValue(j, point[i]);
                }
            }
        }
        // Every parameter is pushed, not only the varied ones, so values left by another iterator
        // or run are overwritten.
        for (int j = 0; j < theFunction.getNumParams(); j++) {
            Affector.setParameter(theFunction.getParameter(j));
        }
        // Runs on the calling thread until the stop time or a stop.
        model.run();
    }

    // stops the model's run
    public void stopRun() {
        model.stopRun();
    }

    public void print(String s) {
        if (!print) {
            return;
        }
        // In a script the output goes through printScript, which flushes at once.
        if (Globals.isScriptRunning()) {
            GlobalIO.printScript(s);
        } else {
            System.out.print(s);
        }
    }

    public void println(String s) {
        print(s + "\n");
    }

    /**
     * For each run draws a point within the bounds of the parameters to vary, uniformly or, for a
     * logarithmic parameter, uniformly in its logarithm; runs it, and appends a set that passes
     * to the success list.
     */
    public void run() {
        // A new p on each call; doRun reads it after the loop below fills it.
        p = new float[nParsTV];
        for (int run = 1; run <= runs; run++) {
            for (int i = 0; i < nParsTV; i++) {
                double lower = parsTV.getLowerBound(i);
                double upper = parsTV.getUpperBound(i);
                if (parsTV.getVariationMode(i) == 1) {
                    // Uniform in the logarithm: bounds 0.1 and 10 give equal chances to 0.1..1 and
                    // 1..10. Both bounds must be positive, since Math.log of 0 or less is
                    // -Infinity or NaN.
                    p[i] = (float) Math.exp(Math.log(lower) + random.nextDouble() * Math.log(upper / lower));
                } else {
                    // Uniform in [lower, upper).
                    p[i] = (float) (lower + random.nextDouble() * (upper - lower));
                }
            }
            doRun();
            if (didPass()) {
                ParameterSet set = theFunction.copy();
                // The score is stored with the set as well as in the list.
                set.addField("Score", finalScore);
                // Runs are named from "Run 1".
                successList.append(set, "Run " + run, finalScore);
            }
        }
    }
}
