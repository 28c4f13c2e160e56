package albetra;

import main.Cell;

/**
 * The current node values of one cell, fractions 0..1.
 */
public class CellState {
    private Cell TheCell;
    private int NumberOfNodes;

    public CellState(Cell cell, int numberOfNodes) {
        TheCell = cell;
        NumberOfNodes = numberOfNodes;
    }

    public float getNodeValue(int node) {
        return TheCell.getValue(node);
    }

    // a copy of the values, in node order
    public float[] getNodeValueArray() {
        // The length is the node count given at construction. Each call builds a new array, so
        // changing it leaves the cell unchanged.
        float[] values = new float[NumberOfNodes];
        for (int i = 0; i < values.length; i++) {
            values[i] = TheCell.getValue(i);
        }
        return values;
    }
}
