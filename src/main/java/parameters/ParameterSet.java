package parameters;

import java.util.Vector;

import affectors.Affector;

/**
 * A named set of parameters, and of named values such as a Score that go with the set.
 */
public class ParameterSet {
    private String name;
    private Vector params = new Vector();
    private Vector fieldNames = new Vector();
    private Vector fieldValues = new Vector();

    // a copy of every parameter in the model's table
    public ParameterSet(String name) {
        // These are copies, so changing this set leaves Affector's table unchanged.
        this.name = name;
        for (int i = 0; i < Affector.getNumParameters(); i++) {
            params.add(Affector.getParameter(i).copy());
        }
    }

    // an empty set, filled by addParameter and addField
    public ParameterSet() {
        // Not null, so copy() and getPosition's error text still have a name to use.
        name = "";
    }

    public ParameterSet copy() {
        ParameterSet set = new ParameterSet();
        set.name = name;
        for (int i = 0; i < params.size(); i++) {
            // Parameters are copied one by one; field values are Floats, which cannot change, so
            // sharing them is enough.
            set.addParameter(getParameter(i).copy());
        }
        set.fieldNames.addAll(fieldNames);
        set.fieldValues.addAll(fieldValues);
        return set;
    }

    public void addParameter(Parameter p) {
        params.add(p);
    }

    // a named value of the set, such as its Score
    public void addField(String fieldName, float value) {
        // Names and values sit at the same index in two lists; a repeated name adds a second
        // entry, and getFieldPos finds the first.
        fieldNames.add(fieldName);
        fieldValues.add(Float.valueOf(value));
    }

    public int getNumParams() {
        return params.size();
    }

    public Parameter getParameter(int i) {
        return (Parameter) params.get(i);
    }

    public String getName(int i) {
        return getParameter(i).getName();
    }

    public float getValue(int i) {
        return getParameter(i).getValue();
    }

    public float getLowerBound(int i) {
        return getParameter(i).lowerBound;
    }

    public float getUpperBound(int i) {
        return getParameter(i).upperBound;
    }

    public int getVariationMode(int i) {
        return getParameter(i).getVariationMode();
    }

    public void setValue(int i, float value) {
        getParameter(i).setValue(value);
    }

    public void setLowerBound(int i, float value) {
        // This writes the Parameter object itself, so every holder of that object sees the new
        // bound.
        getParameter(i).lowerBound = value;
    }

    public void setUpperBound(int i, float value) {
        getParameter(i).upperBound = value;
    }

    public void setVariationMode(int i, int mode) {
        getParameter(i).setVariationMode(mode);
    }

    // position of the named parameter; a name the set lacks is an error
    public int getPosition(String paramName) throws Exception {
        // Linear search; when names repeat, the first parameter of that name is returned.
        for (int i = 0; i < params.size(); i++) {
            if (getName(i).equals(paramName)) {
                return i;
            }
        }
        throw new Exception("No parameter " + paramName + " in set " + name);
    }

    // position of the named value, or -1
    public int getFieldPos(String fieldName) {
        return fieldNames.indexOf(fieldName);
    }

    public float getFieldValue(int pos) {
        // pos must not be -1 from a missing name, or the get throws.
        return ((Float) fieldValues.get(pos)).floatValue();
    }
}
