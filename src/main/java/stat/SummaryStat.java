/*
 * Computes, for each prototype parameter, the count, mean, sample standard deviation, minimum and
 * maximum over all sets, then writes one tab-separated row per parameter and a closing row of
 * cross-parameter averages. A single pass over the sets fills five slots per parameter in avgs; a
 * second pass over the parameters turns those sums into results and, as it goes, adds each derived
 * column and its square into cross_param_avgs. Output goes through the inherited printToFile
 * helpers, so makeOutputFile runs first and closeOutputFile at the end.
 */
package stat;

import main.GlobalIO;
import main.MoreMath;

import parameters.ParameterSet;

/**
 * The purpose of the SummaryStat class is to
 * save the averages, standard deviations, minimums and maximums for all the parameters.
 * For each parameter with distinct bounds it also prints where its minimum and maximum lie
 * within the bounds, <B>(p - lower)/(upper - lower)</B>,
 * then the ratio <B>max/min</B> relative to <B>upper/lower</B>, and the ratio <B>max/min</B>.
 * Next the averages and standard deviations of these values over all parameters are printed,
 * and finally the maximum distance between sets.
 */

public class SummaryStat extends Stat implements Runnable {
    public void calculateStat() {
        if (paramSets == null) {
            GlobalIO.printlnGeneral("No Cam loaded - Stat did nothing");
            return;
        }
        try {
            makeOutputFile();
            double[] cross_param_avgs;
            if (paramSets.getNumSets() > 100) {
                GlobalIO.printlnGeneral("Starting summary - this may take a while", false);
            } else {
                GlobalIO.printlnGeneral("Starting summary", false);
            }
            ParameterSet set;
            prototype = paramSets.getPrototype();
            if (prototype == null) {
                prototype = paramSets.goToBeginning();
            }
            if (prototype == null) {
                closeOutputFile();
                return;
            }
            // Five slots per parameter: 0 count, 1 sum then mean, 2 sum of squares then standard
            // deviation, 3 min, 4 max.
            double[] avgs = new double[prototype.getNumParams() * 5];
            int i;
            for (i = 0; i < prototype.getNumParams(); ++i) {
                avgs[5 * i + 0] = avgs[5 * i + 1] = avgs[5 * i + 2] = 0;
                // Placeholder below any expected value, so the first value seen becomes the max.
                avgs[5 * i + 4] = -987654321;
                // The matching placeholder above any expected value, so the first value seen
                // becomes the min.
                avgs[5 * i + 3] = 987654321;
            }
            // Index 0 counts parameters with distinct bounds and is the divisor for all four
            // averages; pairs 1-2, 3-4, 5-6 and 7-8 hold the sum and sum of squares of the min
            // proportion, max proportion, relative ratio and ratio.
            cross_param_avgs = new double[9];
            for (i = 0; i < 9; i++) {
                cross_param_avgs[i] = 0;
            }
            for (set = paramSets.goToBeginning(); set != null; set = paramSets.getNextSet()) {
                for (i = 0; i < set.getNumParams(); i++) {
                    try {
                        // Slots are addressed by the prototype's position for the set's parameter
                        // name, so sets may list parameters in any order; a name the lookup
                        // rejects throws and is skipped.
                        int pos = prototype.getPosition(set.getName(i));
                        float val = set.getValue(i);
                        avgs[5 * pos + 0] += 1;
                        avgs[5 * pos + 1] += val;
                        avgs[5 * pos + 2] += val * val;
                        if (val < avgs[5 * pos + 3]) {
                            avgs[5 * pos + 3] = val;
                        }
                        if (avgs[5 * pos + 4] < val) {
                            avgs[5 * pos + 4] = val;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            printlnToFile("Parameter\tAverage\tStdDev\tMin\tMax\tProportionMin\tProportionMax\tProportion\tMaxRatio");
            for (i = 0; i < prototype.getNumParams(); ++i) {
                // Parameters never seen in any set keep count 0 and get no row.
                if (avgs[5 * i + 0] > 0) {
                    // Equal min and max means no spread, which includes the single-value case
                    // where getStdDev would divide by zero.
                    if (avgs[5 * i + 3] == avgs[5 * i + 4]) {
                        avgs[5 * i + 2] = 0;
                    } else {
                        avgs[5 * i + 2] = getStdDev(avgs[5 * i + 1], avgs[5 * i + 2], avgs[5 * i + 0]);
                    }
                    // Must follow the standard deviation, which needs the raw sum still in slot 1.
                    avgs[5 * i + 1] = avgs[5 * i + 1] / avgs[5 * i + 0];
                    printToFile(prototype.getName(i) + "\t" + avgs[5 * i + 1] +
                            "\t" + avgs[5 * i + 2] + "\t" + avgs[5 * i + 3] +
                            "\t" + avgs[5 * i + 4]);
                    if (prototype.getUpperBound(i) == prototype.getLowerBound(i)) {
                        printToFile("\t1\t1");
                    } else {
                        // Where the min lies in the bounds: lower 1, upper 11 and min 3.5 print
                        // (3.5 - 1) / 10 = 0.25.
                        printToFile("\t" + (avgs[5 * i + 3] - prototype.getLowerBound(i)) /
                                (prototype.getUpperBound(i) - prototype.getLowerBound(i)));
                        printToFile("\t" + (avgs[5 * i + 4] - prototype.getLowerBound(i)) /
                                (prototype.getUpperBound(i) - prototype.getLowerBound(i)));
                        // 1,2 is min
                        cross_param_avgs[0] += 1;
                        cross_param_avgs[1] += (avgs[5 * i + 3] -
                                prototype.getLowerBound(i)) / (prototype.getUpperBound(i) - prototype.getLowerBound(i));
                        cross_param_avgs[2] += MoreMath.sqr((avgs[5 * i + 3] - prototype.getLowerBound(i)) /
                                (prototype.getUpperBound(i) - prototype.getLowerBound(i)));
                        // 3,4 is max
                        cross_param_avgs[3] += (avgs[5 * i + 4] -
                                prototype.getLowerBound(i)) / (prototype.getUpperBound(i) - prototype.getLowerBound(i));
                        cross_param_avgs[4] += MoreMath.sqr((avgs[5 * i + 4] - prototype.getLowerBound(i)) /
                                (prototype.getUpperBound(i) - prototype.getLowerBound(i)));
                    }
                    // max/min relative to upper/lower
                    if (avgs[5 * i + 3] == avgs[5 * i + 4]) {
                        printToFile("\t0");
                    } else if (avgs[5 * i + 3] <= 0 || avgs[5 * i + 4] <= 0) {
                        // With a zero or negative end the ratio max/min is not formed and nothing
                        // is added to the sums.
                        printToFile("\tUndefined");
                    } else {
                        if (prototype.getUpperBound(i) == prototype.getLowerBound(i)) {
                            printToFile("\t0");
                        } else {
                            // Spread of the values against the spread of the bounds: min 2 and max
                            // 8 give 4, bounds 1 to 16 give 16, so 0.25 is printed.
                            printToFile("\t" + ((avgs[5 * i + 4] / avgs[5 * i + 3]) /
                                    (prototype.getUpperBound(i) / prototype.getLowerBound(i))));
                            cross_param_avgs[5] += ((avgs[5 * i + 4] / avgs[5 * i + 3]) /
                                    (prototype.getUpperBound(i) / prototype.getLowerBound(i)));
                            cross_param_avgs[6] += MoreMath.sqr((avgs[5 * i + 4] / avgs[5 * i + 3]) /
                                    (prototype.getUpperBound(i) / prototype.getLowerBound(i)));
                        }
                    }
                    // Only a zero min is excluded here, so a negative min still gives a ratio.
                    if (avgs[5 * i + 3] == 0) {
                        printlnToFile("\tUndefined");
                    } else {
                        printlnToFile("\t" + ((avgs[5 * i + 4] / avgs[5 * i + 3])));
                        cross_param_avgs[7] += ((avgs[5 * i + 4] / avgs[5 * i + 3]));
                        cross_param_avgs[8] += MoreMath.sqr(((avgs[5 * i + 4] / avgs[5 * i + 3])));
                    }
                }
            }
            printlnToFile("");
            printToFile("Averages\t-\t-\t-\t-");
            // Each column's average is its sum over the count in index 0, followed by getStdDev
            // over the same count.
            printToFile("\t" + (cross_param_avgs[1] / cross_param_avgs[0]) +
                    "\t" + getStdDev(cross_param_avgs[1], cross_param_avgs[2], cross_param_avgs[0]));
            printToFile("\t" + (cross_param_avgs[3] / cross_param_avgs[0]) +
                    "\t" + getStdDev(cross_param_avgs[3], cross_param_avgs[4], cross_param_avgs[0]));
            printToFile("\t" + (cross_param_avgs[5] / cross_param_avgs[0]) +
                    "\t" + getStdDev(cross_param_avgs[5], cross_param_avgs[6], cross_param_avgs[0]));
            printlnToFile("\t" + (cross_param_avgs[7] / cross_param_avgs[0]) +
                    "\t" + getStdDev(cross_param_avgs[7], cross_param_avgs[8], cross_param_avgs[0]));
            printlnToFile("");
            // Compares the array with itself and reports the maxDistance of the result.
            printlnToFile("Maximum distance between sets = " + paramSets.calculateDistancesToSet(paramSets).maxDistance);
            closeOutputFile();
        } catch (Exception e) {
            // The error goes to the console, and the finishing message below is printed as well.
            System.out.println("Error in AveragesStat: " + e.toString());
        }
        System.out.println("Finished making summary");
    }
}
