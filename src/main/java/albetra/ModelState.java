package albetra;

import java.awt.Color;
import java.util.Arrays;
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
    // the Model State Editor's parts, while an editor is open on this state
    private ModelStateEditor TheEditor;
    private ModelStateToolBox TheToolBox;
    private ModelStateNodePalette ThePalette;
    private ModelStateView ActiveModelStateView;
    // for each node, the views that show it
    private Vector[] StateChangeListeners;

    public ModelState(Model model) {
        TheModel = model;
        // Each CellState reads from its model cell and holds no copy, so a value set on the cell
        // shows in it at once.
        CellStates = new CellState[model.numCells];
        for (int i = 0; i < CellStates.length; i++) {
            CellStates[i] = new CellState(model.cells[i], model.net.getNumNodes());
        }
        // One list per node, indexed by node number. A nodeIndex outside the net's nodes throws.
        StateChangeListeners = new Vector[model.net.getNumNodes()];
        for (int i = 0; i < StateChangeListeners.length; i++) {
            StateChangeListeners[i] = new Vector();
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
        // Follows the net's node order, so the array index matches the node index used elsewhere.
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
     * source, and the views that show the node.
     */
    public void updateNodeValue(int cellIndex, int nodeIndex, float value, ModelStateChangeListener source) {
        // The value is set before the views are told, so they read the new value.
        setNodeValue(cellIndex, nodeIndex, value, source);
        // Works on a copy, so a view may unregister while it is being updated.
        Object[] views = StateChangeListeners[nodeIndex].toArray();
        for (int i = 0; i < views.length; i++) {
            ((NodeStateChangeListener) views[i]).updateCell(cellIndex);
        }
    }

    private void setNodeValue(int cellIndex, int nodeIndex, float value, ModelStateChangeListener source) {
        TheModel.cells[cellIndex].setValue(nodeIndex, value);
        Object[] listeners = Listeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            // The source is skipped. A null source means every listener hears it.
            if (listeners[i] != source) {
                ((ModelStateChangeListener) listeners[i]).updateNode(cellIndex, nodeIndex, value);
            }
        }
    }

    /**
     * The palette's value, in percent, to the node in the selected cells of the active view; every
     * listener and the views that show the node hear of it. Nothing without an active view.
     */
    public void updateNodeValue(int nodeIndex, float percent) {
        if (ActiveModelStateView == null) {
            return;
        }
        // This array is taken to have one entry per cell, indexed like CellStates.
        boolean[] cells = ActiveModelStateView.getSelectedCells();
        for (int c = 0; c < cells.length; c++) {
            if (cells[c]) {
                // The palette works in percent, so 50 becomes 0.5. The views are told once, after
                // every selected cell is set.
                setNodeValue(c, nodeIndex, percent / 100, null);
            }
        }
        Object[] views = StateChangeListeners[nodeIndex].toArray();
        for (int i = 0; i < views.length; i++) {
            ((NodeStateChangeListener) views[i]).updateCells(cells);
        }
    }

    // copies every node value of cell from into cell to, telling every listener
    public void copyCellValues(int to, int from) {
        for (int i = 0; i < getNumberOfNodes(); i++) {
            // Every listener hears each node one by one. The views that show the nodes are not
            // told here.
            setNodeValue(to, i, CellStates[from].getNodeValue(i), null);
        }
    }

    // recolours the cell in every view that shows a node
    public void updateCell(int cellIndex) {
        Object[] views = getShowingViews();
        for (int i = 0; i < views.length; i++) {
            ((NodeStateChangeListener) views[i]).updateCell(cellIndex);
        }
    }

    // every view that shows a node, once
    private Object[] getShowingViews() {
        Vector views = new Vector();
        for (int i = 0; i < StateChangeListeners.length; i++) {
            for (int j = 0; j < StateChangeListeners[i].size(); j++) {
                // A view that shows several nodes is listed once, so it is redrawn once.
                if (!views.contains(StateChangeListeners[i].get(j))) {
                    views.add(StateChangeListeners[i].get(j));
                }
            }
        }
        return views.toArray();
    }

    // a view that shows the node; a null view is ignored
    public void addStateChangeListener(ModelStateView view, int nodeIndex) {
        // The same view is added to a node only once.
        if (view != null && !StateChangeListeners[nodeIndex].contains(view)) {
            StateChangeListeners[nodeIndex].add(view);
        }
    }

    public void removeStateChangeListener(ModelStateView view, int nodeIndex) {
        StateChangeListeners[nodeIndex].remove(view);
    }

    // the editor open on this state with its toolbox and palette, or nulls when it closes
    public void setEditor(ModelStateEditor editor, ModelStateToolBox toolBox, ModelStateNodePalette palette) {
        TheEditor = editor;
        TheToolBox = toolBox;
        ThePalette = palette;
    }

    public ModelStateEditor getEditor() {
        return TheEditor;
    }

    public ModelStateToolBox getToolBox() {
        return TheToolBox;
    }

    public ModelStateView getActiveModelStateView() {
        return ActiveModelStateView;
    }

    // highlights the view and shows its nodes and its selected cell in the palette
    public void setActiveModelStateView(ModelStateView view) {
        if (ActiveModelStateView != null) {
            ActiveModelStateView.setSelected(false);
        }
        ActiveModelStateView = view;
        // view must not be null. This needs an open editor, because the palette comes from it.
        view.setSelected(true);
        ThePalette.setSelectedNodes(view.getSelectedNodes());
        setSelectedCells(view.getSelectedCells());
    }

    // takes the view off the editor and the nodes' listeners; the active one blanks the palette
    public void removeModelStateView(ModelStateView view) {
        for (int i = 0; i < StateChangeListeners.length; i++) {
            StateChangeListeners[i].remove(view);
        }
        if (view == ActiveModelStateView) {
            ActiveModelStateView = null;
            ThePalette.reset();
        }
        // Only valid while an editor is open, since TheEditor is null otherwise.
        TheEditor.getContentPane().remove(view);
        TheEditor.repaint();
    }

    // the palette shows the values of the first selected cell in percent, or blanks
    public void setSelectedCells(boolean[] selectedCells) {
        float[] values = new float[getNumberOfNodes()];
        // With no cell selected, every node gets -1.
        Arrays.fill(values, -1);
        for (int c = 0; c < selectedCells.length; c++) {
            if (selectedCells[c]) {
                // Only the first selected cell counts, and its fractions become percent: 0.25
                // becomes 25.
                values = CellStates[c].getNodeValueArray();
                for (int i = 0; i < values.length; i++) {
                    values[i] *= 100;
                }
                break;
            }
        }
        ThePalette.setValues(values);
    }

    // tells every listener and view that every value may have changed, on the GUI thread
    public void updateAll() {
        // The listener copy is taken on the calling thread, so a listener added after this call
        // does not hear this update.
        final Object[] listeners = Listeners.toArray();
        // Off the GUI thread this waits until every listener and view has updated.
        MainGui.invokeOnGuiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.length; i++) {
                    ((ModelStateChangeListener) listeners[i]).updateAll();
                }
                // the views recolour and the palette shows the selected cell's new values
                Object[] views = getShowingViews();
                for (int i = 0; i < views.length; i++) {
                    ((ModelStateView) views[i]).updateAllCells();
                }
                if (ActiveModelStateView != null) {
                    setSelectedCells(ActiveModelStateView.getSelectedCells());
                }
            }
        });
    }
}
