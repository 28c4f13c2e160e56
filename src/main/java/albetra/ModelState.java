package albetra;

import java.awt.Color;
import java.util.Vector;

import main.Model;
import main.NodeTemplate;

/**
 * The current state of a model's cells, shared by every viewer, which it tells of changes.
 */
public class ModelState {
    private Model TheModel;
    private CellState[] CellStates;
    private Vector Listeners = new Vector();

    public ModelState(Model model) {
        TheModel = model;
        CellStates = new CellState[model.numCells];
        for (int i = 0; i < CellStates.length; i++) {
            CellStates[i] = new CellState(model.cells[i], model.net.getNumNodes());
        }
    }

    public Model getModel() {
        return TheModel;
    }

    public int getNumberOfCells() {
        return CellStates.length;
    }

    public int getNumberOfNodes() {
        return TheModel.net.getNumNodes();
    }

    public CellState getCellState(int cellIndex) {
        return CellStates[cellIndex];
    }

    public float getTime() {
        return TheModel.getTime();
    }

    public NodeTemplate[] getNodeTemplates() {
        return (NodeTemplate[]) TheModel.net.getNodes().toArray(new NodeTemplate[0]);
    }

    public Color getNodeColor(int nodeIndex) {
        return TheModel.net.getNode(nodeIndex).getColor();
    }

    public void addModelStateChangeListener(ModelStateChangeListener listener) {
        Listeners.add(listener);
    }

    public void removeModelStateChangeListener(ModelStateChangeListener listener) {
        Listeners.remove(listener);
    }

    /**
     * Sets one node of one cell to value, a fraction 0..1, and tells every listener but the
     * source.
     */
    public void updateNodeValue(int cellIndex, int nodeIndex, float value, ModelStateChangeListener source) {
        TheModel.cells[cellIndex].setValue(nodeIndex, value);
        Object[] listeners = Listeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] != source) {
                ((ModelStateChangeListener) listeners[i]).updateNode(cellIndex, nodeIndex, value);
            }
        }
    }

    // tells every listener that every value may have changed, on the GUI thread
    public void updateAll() {
        final Object[] listeners = Listeners.toArray();
        MainGui.invokeOnGuiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.length; i++) {
                    ((ModelStateChangeListener) listeners[i]).updateAll();
                }
            }
        });
    }
}
