package stat;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import main.MoreMath;

/**
 The point of this stat is to determine what the proper range is for each parameter for the project at hand
 and give those bounds to the estimation algorithm.

 The procedure is to take for each parameter the narrowest sub-interval (measured as the ratio of its ends)
 that holds a "proportionIncluded" share of the parameter values.  This ratio is compared with "minRestriction"
 and "maxRestriction" to determine whether there should be a range, a minimal range of a factor minRestriction,
 or no restriction at all.
 **/
public class ParamTendenciesStat extends Stat implements Runnable, MoreMath.Comparer {
    // if the ratio spanned by the "proportionIncluded" parameter values
    // is less than this, make bounds for the parameter spanning this factor
    // upwards from the lowest of those values.
    float minRestriction = 10;
    // if the ratio spanned by the "proportionIncluded" parameter values is greater than this
    // leave the parameter unrestricted.
    float maxRestriction = 50;
    // share of the parameter values that the chosen interval has to hold
    float proportionIncluded = 0.5F;

    /**
     * Writes one tab-separated line per parameter: "&name", the value from the first set, lower
     * and upper bound, then "Linear" or "Logarithmic". The ten-entry name and value arrays are
     * filled but never read.
     */
    public void calculateStat() {
        String[] largest_names = new String[10];
        float[] largest_values = new float[10];
        for (int k = 0; k < 10; k++) {
            largest_values[k] = 0;
        }
        if (paramSets == null) {
            System.out.println("No Cam loaded - Stat did nothing");
            return;
        }
        FileDialog fd = new FileDialog(new Frame(), "Save into file:", FileDialog.SAVE);
        fd.show();
        if (fd.getFile() == null) {
            return;
        }
        try (PrintWriter ps = new PrintWriter(new FileOutputStream
                    (new StringBuffer().append(fd.getDirectory()).append(fd.getFile()).toString()))) {
            double[] mat = makeParameterMatrix();
            if (mat == null) {
                System.out.println("Problem making matrix of parameters");
                ps.close();
                return;
            }
            if (numSets < 2) {
                System.out.println("You need at least two sets of parameters in the cam in order to find tendencies");
                ps.close();
                return;
            }
            // mat holds numSets rows of num_params values each, so this quotient equals numSets.
            int num_param_sets = mat.length / prototype.getNumParams();
            int num_params = prototype.getNumParams();
            Float[] param_array = new Float[num_param_sets];
            for (int param_num = 0; param_num < num_params; ++param_num) {
                ps.print("&" + prototype.getName(param_num) + "\t");
                ps.print(mat[param_num] + "\t");
                for (int j = 0; j < num_param_sets; j++) {
                    // Parameters a set lacks stay 0 in the matrix and are sorted in with the real
                    // values.
                    param_array[j] = new Float(mat[j * num_params + param_num]);
                }
                // Ascending order is required by the window search below, whose first entry is
                // always the smallest of its window.
                MoreMath.sort(param_array, this);
                // now find the window of proportionIncluded sorted values
                // with the smallest ratio between its ends
                int target_num_values = Math.round(proportionIncluded * num_param_sets);
                // Ratios assume positive values: a zero low end divides to infinity or NaN. With
                // 11 sets and proportion 0.5, target_num_values is 6, so each window runs from
                // low_end to low_end+5.
                int low_end = 0;
                float restrict_span = param_array[low_end + target_num_values - 1] / param_array[low_end];
                int best_low_end = low_end;
                float best_span = restrict_span;
                // The last start tried is num_param_sets - target_num_values, the window ending on
                // the largest value. With 4 sets and a target of 2, starts 0 to 2 are tried.
                for (low_end++; low_end <= ((num_param_sets - target_num_values)); low_end++) {
                    restrict_span = param_array[low_end + target_num_values - 1] / param_array[low_end];
                    if (restrict_span < best_span) {
                        best_span = restrict_span;
                        best_low_end = low_end;
                    }
                }

                // Spans above maxRestriction keep the prototype bounds, below minRestriction are
                // widened to a factor of minRestriction, and spans in between use the window
                // itself.
                if (best_span > maxRestriction) {
                    ps.print(prototype.getLowerBound(param_num) + "\t"
                            + prototype.getUpperBound(param_num));
                    System.out.println(prototype.getName(param_num) + " No Restriction");
                } else if (best_span < minRestriction) {
                    // print a restriction spanning a factor of minRestriction
                    if (param_array[best_low_end] * minRestriction > prototype.getUpperBound(param_num)) {
                        // Shifts the window down so its top sits on the upper bound and it still
                        // spans a factor of minRestriction. With upper 100 and minRestriction 10
                        // this prints 10 and 100.
                        ps.print(prototype.getUpperBound(param_num) / minRestriction + "\t"
                                + prototype.getUpperBound(param_num));
                    } else {
                        ps.print(param_array[best_low_end] + "\t"
                                + (param_array[best_low_end] * minRestriction));
                    }
                    System.out.println(prototype.getName(param_num) + " Min Restriction");
                } else {
                    // the ends of the window
                    ps.print((param_array[best_low_end]) + "\t" + (param_array[best_low_end + target_num_values - 1]));
                    System.out.println(prototype.getName(param_num) + " Restriction");
                }
                // variation mode 0 is linear
                if (prototype.getVariationMode(param_num) == 0) {
                    ps.println("\tLinear");
                } else {
                    ps.println("\tLogarithmic");
                }
            }

            // Errors go to the console only, without the success message.
            ps.flush();
            ps.close();
        } catch (Exception e) {
            System.out.println("Error in ParamTendenciesStat: " + e.toString());
            return;
        }
        System.out.println("Parameter tendencies saved");
    }

    /**
     * Orders Float objects ascending for MoreMath.sort. Any non-Float argument throws
     * ClassCastException.
     */
    public int compare(Object first, Object second) {
        if ((Float) first < (Float) second) {
            return -1;
        } else if (((Float) first).floatValue() == ((Float) second).floatValue()) {
            return 0;
        } else {
            return 1;
        }
    }


}
