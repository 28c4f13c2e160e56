package affectors;

import java.util.Vector;

import parameters.Parameter;

/**
 * Base of every affector: the term it adds to the rate of change of its node in one cell. It also
 * holds the model's parameter table, which affectors read at each step.
 */
public abstract class Affector {
    /**
     * The table is static, so every affector shares one table, and setParameterTable swaps it for
     * all of them at once.
     */
    private static Vector parameters = new Vector();

    // positions in the parameter table of the parameters this affector reads
    protected int[] paramNums;

    protected Affector(int[] paramNums) {
        this.paramNums = paramNums;
    }

    /**
     * The term this affector gives, from the node values of one cell.
     */
    public abstract float getValue(float[] values);

    // positions in the parameter table of this affector's parameters
    public int[] getParamNums() {
        return paramNums;
    }

    // value of this affector's i-th parameter
    protected float param(int i) {
        // Each entry of paramNums must be a valid position in the current table. Otherwise the
        // lookup throws.
        return getParameter(paramNums[i]).getValue();
    }

    public static Parameter getParameter(int i) {
        return (Parameter) parameters.get(i);
    }

    public static int getNumParameters() {
        return parameters.size();
    }

    // replaces the table, when a model is read
    public static void setParameterTable(Vector table) {
        parameters = table;
    }

    /**
     * Copies value, bounds and type of p into the table entry of the same name.
     */
    public static void setParameter(Parameter p) {
        // The match is by name and does not stop at the first hit, so every entry with that name
        // takes the new values. If no name matches, the table is left as it was.
        for (int i = 0; i < parameters.size(); i++) {
            Parameter entry = getParameter(i);
            if (entry.getName().equals(p.getName())) {
                entry.setValue(p.getValue());
                entry.lowerBound = p.lowerBound;
                entry.upperBound = p.upperBound;
                entry.setVariationMode(p.getVariationMode());
            }
        }
    }
}
