package parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import main.BetterTokenizer;
import main.GeneralInput;
import main.MoreMath;

/**
 * The parameter sets of a cam file, and the prototype set when the file gives one first.
 */
public class ParameterSetArray {
    private ParameterSet prototype = null;
    private Vector sets = new Vector();
    private int current = -1;

    /**
     * Reads a cam file: an optional "Prototype" block, then "Set" blocks, each of parameter lines
     * "&name value lower upper Linear|Logarithmic" and field lines such as "&Score 0.5". An error
     * names the file and line.
     */
    public ParameterSetArray(File file) throws Exception {
        // The reader is closed in finally, so a parse error does not leave the file open.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            read(new BetterTokenizer(reader, file.getPath()));
        } finally {
            reader.close();
        }
    }

    private void read(BetterTokenizer st) throws Exception {
        ParameterSet set = null;
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if (st.ttype != StreamTokenizer.TT_WORD) {
                throw GeneralInput.error(st, "Expected a keyword but found " + st.nval);
            }
            String key = st.sval;
            // Prototype counts only before any set; after one, it falls to the "&" test and is an
            // unknown keyword.
            if (key.equals("Prototype") && set == null) {
                // The prototype is kept out of sets, so getNumSets and the walk through the sets
                // skip it.
                prototype = set = new ParameterSet();
            } else if (key.equals("Set")) {
                set = new ParameterSet();
                sets.add(set);
            } else if (!key.startsWith("&")) {
                throw GeneralInput.error(st, "Unknown keyword " + key);
            } else if (set == null) {
                throw GeneralInput.error(st, key + " outside a set");
            } else {
                // Every & line starts with a number: for a parameter it is the value, for a field
                // it is the whole content.
                float value = GeneralInput.nextNumber(st);
                // a number next makes it a parameter line, else it was a field line
                boolean parameter = st.nextToken() == StreamTokenizer.TT_NUMBER;
                // Pushed back so Parameter.read takes the lower bound from this token; on a field
                // line the token is the next keyword.
                st.pushBack();
                if (parameter) {
                    // substring(1) drops the leading &.
                    set.addParameter(Parameter.read(key.substring(1), value, st));
                } else {
                    set.addField(key.substring(1), value);
                }
            }
        }
    }

    public ParameterSet getPrototype() {
        return prototype;
    }

    public int getNumSets() {
        return sets.size();
    }

    // the first set, or null
    public ParameterSet goToBeginning() {
        // Set to -1 so the increment in getNextSet lands on index 0.
        current = -1;
        return getNextSet();
    }

    // the set after the last one returned, or null at the end
    public ParameterSet getNextSet() {
        // current keeps rising past the end, so later calls keep returning null until
        // goToBeginning.
        current++;
        if (current >= sets.size()) {
            return null;
        }
        return (ParameterSet) sets.get(current);
    }

    /**
     * The largest distance between a set of this array and a set of the other: the root of the sum
     * of squared differences of each parameter's position within its bounds (on a log scale for a
     * logarithmic one) over the parameters both sets have with distinct bounds.
     */
    public Distances calculateDistancesToSet(ParameterSetArray other) {
        Distances result = new Distances();
        for (int a = 0; a < sets.size(); a++) {
            ParameterSet first = (ParameterSet) sets.get(a);
            for (int b = 0; b < other.sets.size(); b++) {
                ParameterSet second = (ParameterSet) other.sets.get(b);
                double sum = 0;
                for (int i = 0; i < first.getNumParams(); i++) {
                    // Equal bounds would make position divide by zero, so fixed parameters are
                    // skipped.
                    if (first.getLowerBound(i) == first.getUpperBound(i)) {
                        continue;
                    }
                    try {
                        // Both positions use the first set's bounds and mode; a name missing from
                        // the second set throws from getPosition and is skipped.
                        float value = second.getValue(second.getPosition(first.getName(i)));
                        sum += MoreMath.sqr(position(first, i, first.getValue(i)) - position(first, i, value));
                    } catch (Exception e) {
                        // a parameter the second set lacks adds nothing
                    }
                }
                // Example: positions 0.2 against 0.5 and 0.1 against 0.5 give sqrt(0.09 + 0.16) =
                // 0.5.
                result.maxDistance = Math.max(result.maxDistance, Math.sqrt(sum));
            }
        }
        return result;
    }

    // where value lies within parameter i's bounds of the set: 0 at the lower, 1 at the upper
    private static double position(ParameterSet set, int i, float value) {
        double lower = set.getLowerBound(i);
        double upper = set.getUpperBound(i);
        if (set.getVariationMode(i) == 1) {
            // Example: bounds 1 and 100 with value 10 give log 10 / log 100 = 0.5; a zero or
            // negative bound or value gives no real number.
            return Math.log(value / lower) / Math.log(upper / lower);
        }
        // Example: bounds 2 and 6 with value 3 give 0.25; values outside the bounds fall outside 0
        // to 1.
        return (value - lower) / (upper - lower);
    }

    /**
     * What calculateDistancesToSet finds: the largest distance.
     */
    public static class Distances {
        /**
         * Stays 0 when either array has no sets.
         */
        public double maxDistance = 0;
    }
}
