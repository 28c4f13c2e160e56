package albetra;

/**
 * Listener for changes to the node values of a model's cells.
 */
public interface ModelStateChangeListener {

    // every value may have changed
    void updateAll();

    // one node of one cell changed to value, a fraction 0..1
    void updateNode(int cellIndex, int nodeIndex, float value);
}
