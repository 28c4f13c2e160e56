/*
 * Counts how many parameter sets have the named field's value in each of numBins equal-width bins
 * starting at startValue, and writes a header line, a line of bin ranges and a line of counts to a
 * file chosen in a save dialog. With catchAllBins set, two extra bins collect values below the
 * first bin and at or above the last.
 */
package stat;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import parameters.ParameterSet;

/**
 * The ValueFieldHistogramStat is a histogram of the values of a value field for all parameter sets
 */
public class ValueFieldHistogramStat extends Stat implements Runnable {
    // how many bins of values do we want
    int numBins = 20;
    // do we want to catch all smaller or bigger values we want to put into the first and last bin
    boolean catchAllBins = false;
    /**
     * Lower edge of the first bin; bin i covers startValue + i * incrValue up to the next edge.
     */
    float startValue = 0;
    float incrValue = 1.0F;
    int[] histo;
    /**
     * Name passed to getFieldPos to pick which field of each set is counted.
     */
    String valueField = "Score";

    public void calculateStat() {
        if (paramSets == null) {
            System.out.println("No Cam loaded - ValueFieldHistogram did nothing");
            return;
        }
        FileDialog fd = new FileDialog(new Frame(), "Save into file:", FileDialog.SAVE);
        fd.show();
        if (fd.getFile() == null) {
            return;
        }
        try (PrintWriter ps = new PrintWriter(new FileOutputStream
                    (new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString()))) {
            prototype = paramSets.getPrototype();
            if (prototype == null) {
                prototype = paramSets.goToBeginning();
            }
            if (prototype == null) {
                ps.close();
                return;
            }
            if (catchAllBins) {
                // Slot 0 is the underflow bin and slot numBins + 1 the overflow bin, so regular
                // bins shift up by one.
                histo = new int[numBins + 2];
            } else {
                histo = new int[numBins];
            }
            int pos = prototype.getFieldPos(valueField);
            ps.println("Histogram of " + valueField + " values for file " + fd.getFile());
            if (catchAllBins) {
                ps.print("<" + startValue + "\t");
            }
            int i;
            for (i = 0; i < numBins; i++) {
                ps.print((startValue + i * incrValue) + "-" + (startValue + (i + 1) * incrValue) + "\t");
            }
            if (catchAllBins) {
                // The loop has left i at numBins, so this is the upper edge of the last bin, 20
                // with the defaults.
                ps.print(">" + (startValue + (i) * incrValue));
            }
            ps.println("");

            ParameterSet set;
            for (set = paramSets.goToBeginning(); set != null; set = paramSets.getNextSet()) {
                float val = set.getFieldValue(pos);
                // With start 0 and width 1, a value of 2.7 falls in bin 2 and -0.3 in bin -1;
                // floor rather than a cast keeps negatives below zero.
                int bin = (int) Math.floor((val - startValue) / incrValue);
                if (catchAllBins) {
                    if (bin < 0) {
                        histo[0]++;
                    } else if (bin >= numBins) {
                        histo[numBins + 1]++;
                    } else {
                        histo[bin + 1]++;
                    }
                } else if (bin >= 0 && bin < numBins) {
                    // Without catch-all bins, out-of-range values are dropped uncounted.
                    histo[bin]++;
                }
            }
            if (catchAllBins) {
                for (i = 0; i < numBins + 2; i++) {
                    ps.print((histo[i]) + "\t");
                }
            } else {
                for (i = 0; i < numBins; i++) {
                    ps.print((histo[i]) + "\t");
                }
            }
            ps.println();
            ps.close();
            System.out.println("Saved histogram of " + valueField);
        } catch (Exception e) {
            System.out.println("Error in ValueFieldHistogram: " + e.toString());
        }
    }
}
