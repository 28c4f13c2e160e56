/*
 * Holds the shared state and helpers for statistics over a ParameterSetArray: init stores the
 * array, run calls calculateStat, which subclasses override, and makeParameterMatrix lays the sets
 * out as a flat matrix keyed by the prototype's parameter positions. Output goes either to the
 * script channel, when a script is running, or to outputFile, which makeOutputFile or
 * setOutputFile must open before printToFile or printlnToFile are used and which closeOutputFile
 * releases.
 */
package stat;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import main.GlobalIO;
import main.Globals;

import parameters.ParameterSet;
import parameters.ParameterSetArray;

/**
 * Statistics that run on a ParameterSetArray get subclassed to Stat
 * Individual Stats must override <B>calculateStat</B>
 */

public class Stat implements Runnable {
    /**
     * Set by init; calculateStat tests it for null before doing anything.
     */
    ParameterSetArray paramSets = null;
    ParameterSet prototype;
    /**
     * Filled by makeParameterMatrix with the count of sets, which is the number of rows in its
     * matrix.
     */
    int numSets = 0;
    PrintWriter outputFile = null;

    public void init(ParameterSetArray psa) {
        paramSets = psa;
    }

    public void run() {
        calculateStat();
    }

    public void calculateStat() {
    }

    /**
     * Uses the array's prototype, or its first set when there is none, to fix the column order;
     * returns null if neither exists or it has no parameters.
     */
    double[] makeParameterMatrix() {
        prototype = paramSets.getPrototype();
        if (prototype == null) {
            prototype = paramSets.goToBeginning();
        }
        if (prototype == null) {
            return null;
        }
        int num_params = prototype.getNumParams();
        if (num_params == 0) {
            return null;
        }
        ParameterSet set = paramSets.goToBeginning();
        numSets = 0;
        // Counts the sets by walking the array, so numSets equals the number of non-null sets
        // returned; an empty array gives 0 and an empty matrix.
        while (set != null) {
            set = paramSets.getNextSet();
            numSets++;
        }
        double[] mat = new double[numSets * num_params];
        for (int i = 0; i < numSets * num_params; i++) {
            mat[i] = 0;
        }
        int pos;
        int set_num = 0;
        int i;
        for (set = paramSets.goToBeginning(); set != null; set_num++, set = paramSets.getNextSet()) {
            for (i = 0; i < set.getNumParams(); i++) {
                try {
                    pos = prototype.getPosition(set.getName(i));
                    // Row-major: with 3 parameters, set 2's value at prototype position 1 lands at
                    // index 7; a name the lookup rejects throws, is skipped, and leaves that entry
                    // 0.
                    mat[set_num * num_params + pos] = set.getValue(i);
                } catch (Exception e) {
                }
            }
        }
        return mat;
    }

    // find the unbiased estimate
    static double getStdDev(double sum, double sum_sqr, double num) {
        // Sample standard deviation from running sums: values 1, 2, 3 give sum 6, squares 14, num
        // 3, so (14 - 12) / 2 = 1 and the result is 1; num 1 divides zero by zero and yields NaN.
        return (Math.sqrt((sum_sqr - (sum * sum) / num) / (num - 1)));
    }

    void printParameterLabels(ParameterSet set, PrintWriter ps) {
        for (int i = 0; i < set.getNumParams(); i++) {
            ps.print(set.getName(i) + "\t");
        }
    }

    public void setOutputFile(String filename) throws IOException {
        // While a script runs, output goes through GlobalIO instead, so no file is opened.
        if (Globals.isScriptRunning()) {
            return;
        }
        outputFile = new PrintWriter(new FileOutputStream(filename));
    }

    void makeOutputFile() throws IOException {
        if (Globals.isScriptRunning()) {
            return;
        }
        FileDialog fd = new FileDialog(new Frame(), "Save into file:", FileDialog.SAVE);
        fd.show();
        // A cancelled dialog leaves outputFile unchanged.
        if (fd.getFile() == null) {
            return;
        }
        outputFile = new PrintWriter(new FileOutputStream
                (new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString()));
    }

    void closeOutputFile() {
        if (outputFile != null) {
            outputFile.close();
            // Cleared so a second call does nothing.
            outputFile = null;
        }
    }

    void printToFile(String str) {
        if (Globals.isScriptRunning()) {
            GlobalIO.printScript(str);
        } else {
            outputFile.print(str);
        }
    }

    void printlnToFile(String str) {
        if (Globals.isScriptRunning()) {
            GlobalIO.printlnScript(str);
        } else {
            outputFile.println(str);
        }
    }
}
