package main;

import java.awt.Polygon;

import affectors.Affector;

/**
 * One cell: its shape in model units and the current and initial value, a fraction 0..1, of every
 * node.
 */
public class Cell {
    private Network network;
    private Polygon shape;
    private float[] values;
    private float[] initialValues;

    Cell(Network network, Polygon shape, float[] initialValues) {
        this.network = network;
        this.shape = shape;
        this.initialValues = initialValues;
        // A copy, so running never changes the initial values; reset copies them again.
        values = initialValues.clone();
    }

    public Polygon getCellShape() {
        return shape;
    }

    public float getValue(int node) {
        // node is the node's number, its position in the network.
        return values[node];
    }

    public void setValue(int node, float value) {
        values[node] = value;
    }

    // number of the named node, or -1
    public int getNodeNum(String name) {
        NodeTemplate node = network.getNode(name);
        if (node == null) {
            return -1;
        }
        return node.getNodeNum();
    }

    public float getInitialValue(int node) {
        return initialValues[node];
    }

    public void setInitialValue(int node, float value) {
        // Only the next reset uses the new value; the current value stays.
        initialValues[node] = value;
    }

    void reset() {
        values = initialValues.clone();
    }

    /**
     * One Euler step: each node changes by the sum of its affectors' terms times dt, kept within
     * 0..1.
     */
    void step(Affector[][] nodeAffectors, float dt) {
        // All rates come from the values before the step; changing values in place would let later
        // nodes see earlier nodes' new values.
        float[] rates = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < nodeAffectors[i].length; j++) {
                // Each affector gets the whole value array and picks its inputs by node number.
                rates[i] += nodeAffectors[i][j].getValue(values);
            }
        }
        for (int i = 0; i < values.length; i++) {
            // Kept within 0..1: 0.95 with rate 2 and dt 0.1 gives 1.15, stored as 1.
            values[i] = Math.min(1, Math.max(0, values[i] + rates[i] * dt));
        }
    }
}
