package parameters;

import main.BetterTokenizer;
import main.GeneralInput;

/**
 * A named model parameter with its value, the bounds a search varies it in, and how it is varied:
 * variation mode 0 linear, 1 logarithmic.
 */
public class Parameter {
    /**
     * The bounds are public so ParameterSet reads and writes them directly; equal bounds make a
     * distance skip the parameter.
     */
    public float lowerBound;
    public float upperBound;
    private String name;
    private float value;
    private int variationMode;

    public Parameter(String name, float value, float lowerBound, float upperBound, int variationMode) {
        this.name = name;
        this.value = value;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.variationMode = variationMode;
    }

    /**
     * Reads the rest of a parameter line "&name value lower upper Linear|Logarithmic" once the
     * name has been read.
     */
    public static Parameter read(String name, BetterTokenizer st) throws Exception {
        // The value is read first, so the tokens must come in the order value, lower, upper, mode.
        return read(name, GeneralInput.nextNumber(st), st);
    }

    // the same once the value has been read too
    public static Parameter read(String name, float value, BetterTokenizer st) throws Exception {
        float lower = GeneralInput.nextNumber(st);
        float upper = GeneralInput.nextNumber(st);
        String mode = GeneralInput.nextWord(st);
        // Mode words must match exactly, case included; any other word throws.
        if (mode.equals("Linear")) {
            return new Parameter(name, value, lower, upper, 0);
        } else if (mode.equals("Logarithmic")) {
            return new Parameter(name, value, lower, upper, 1);
        }
        throw GeneralInput.error(st, "Unknown variation type " + mode);
    }

    /**
     * A fresh Parameter, so a copied set can change the value, bounds or mode without touching the
     * original.
     */
    public Parameter copy() {
        return new Parameter(name, value, lowerBound, upperBound, variationMode);
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getVariationMode() {
        return variationMode;
    }

    public void setVariationMode(int variationMode) {
        this.variationMode = variationMode;
    }
}
