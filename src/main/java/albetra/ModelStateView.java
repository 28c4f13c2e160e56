package albetra;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalIconFactory;

import main.AffectorTemplate;
import main.NodeTemplate;

//*****************************************************************************
//*****************************************************************************
//*****************************************************************************
//
// class ModelStateView
// provides model state in grid form, representing the model state and updating
// according to node changes
public class ModelStateView extends JPanel implements NodeStateChangeListener, GuiInterface {

    // instance variables
    private ModelState TheModelState; // == the model state in this view
    private ModelStateEditor TheModelStateEditor; // == the canvas for this view
    private ModelStateViewPane TheModelStateViewPane; // == the MSE grid display
    private MainGui TheMainGui; // == the GUI for the environment

    // scaling factor etc.
    private double Scale = 5.0;
    private Point Translation = new Point(5, 5);
    private boolean[] NodeSelectionArray; // == the selected nodes for grid displays
    private boolean[] CellSelectionArray; // == the selected cells for grid displays
    private Color[] CellColorArray; // == the color values for the grid cells
    private Polygon[] CellShapeArray; // == the shapes for grid cells, scaled and translated for display
    private Polygon[] CellShapeArrayBase; // == the shapes for grid cells, at unit size 
    private int LastSelectedCell = 0; // == the most recently selected cell

    // GUI attributes
    private static Stroke NormalStroke = new BasicStroke(2);
    private static Stroke SelectedStroke = new BasicStroke(4);
    private static Color OutlineColor = Color.white;
    private JPanel ControlArea; // == the panel with the close button
    private Point DragOffset;
    /**
     * SaveThis holds the outer view so the inner handler classes can pass it on; inside them this
     * is the handler object.
     */
    private ModelStateView SaveThis = this;


    // ModelStateView
    //	constructor
    //	sets up the display etc.
    public ModelStateView(ModelState theModelState, ModelStateEditor theModelStateEditor, MainGui theMainGui) {
        TheModelState = theModelState;
        TheModelStateEditor = theModelStateEditor;
        TheMainGui = theMainGui;
        // Sized once from the node count here; this view does not pick up later changes to the
        // number of nodes.
        NodeSelectionArray = new boolean[TheModelState.getNumberOfNodes()];
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createMatteBorder(2, 2, 3, 3, Color.darkGray));

        ControlArea = new JPanel();
        ControlArea.setLayout(new BoxLayout(ControlArea, BoxLayout.X_AXIS));
        ControlArea.setBackground(Color.lightGray);

        JPanel filler = new JPanel();
        filler.setOpaque(false);
        ControlArea.add(filler);

        Icon closeIcon = MetalIconFactory.getInternalFrameCloseIcon(16);
        JButton closeButton = new JButton(closeIcon);

        Dimension d = new Dimension(closeIcon.getIconWidth() + 4, closeIcon.getIconHeight() + 4);
        closeButton.setMaximumSize(d);
        closeButton.setMinimumSize(d);
        closeButton.setPreferredSize(d);

        closeButton.addActionListener(new CloseAction());
        ControlArea.add(closeButton);

        //**********

        addMouseListener(new ViewMouseHandler());
        addMouseMotionListener(new ViewDragHandler());

        this.add(ControlArea, BorderLayout.NORTH);
        TheModelStateViewPane = new ModelStateViewPane();
        this.add(TheModelStateViewPane, BorderLayout.CENTER);

        // now set up the graphics array of cells

        CellColorArray = new Color[TheModelState.getNumberOfCells()];
        CellSelectionArray = new boolean[TheModelState.getNumberOfCells()];
        CellShapeArray = new Polygon[TheModelState.getNumberOfCells()];
        CellShapeArrayBase = new Polygon[TheModelState.getNumberOfCells()];

        for (int i = 0; i < CellShapeArray.length; i++) {
            CellShapeArrayBase[i] = TheModelState.getModel().cells[i].getCellShape();
            // Every cell starts in the background color, the same color it gets when no node is
            // shown.
            CellColorArray[i] = getBackground();
            CellSelectionArray[i] = false;
        }
        // Must follow the filling of CellShapeArrayBase, since it builds CellShapeArray from it;
        // the bounds loop below reads CellShapeArray and would hit null entries otherwise.
        setScaleAndTranslation(Scale, Translation);
        double maxX = 0, maxY = 0;
        for (int i = 0; i < CellShapeArray.length; i++) {
            Rectangle2D rect = CellShapeArray[i].getBounds2D();
            if ((rect.getX() + rect.getWidth()) > maxX) {
                maxX = (rect.getX() + rect.getWidth());
            }
            if ((rect.getY() + rect.getHeight()) > maxY) {
                maxY = (rect.getY() + rect.getHeight());
            }
        }
        // The extra height covers the control bar with the close button; cells reaching 105 by 80
        // with a 16-pixel icon give a size of 115 by 110.
        setSize((int) (maxX) + 10, (int) (maxY) + closeIcon.getIconHeight() + 14);
        setVisible(true);
    }

    // CloseAction extends ActionListener
    //	removes this view from the model state and the GUI listeners
    class CloseAction implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            TheModelState.removeModelStateView(SaveThis);
            TheMainGui.removeGUIListener(SaveThis);
        }
    }

    // ViewMouseHandler extends MouseAdapter

    class ViewMouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent me) {
            // Press point in view coordinates; mouseDragged subtracts it, so a press must come
            // before any drag.
            DragOffset = me.getPoint();
            TheModelState.setActiveModelStateView(SaveThis);
            TheModelStateEditor.moveModelStateViewToFront(SaveThis);

        }

        public void mouseReleased(MouseEvent me) {
        }
    }

    // ViewDragHandler extends MouseMotionAdapter

    class ViewDragHandler extends MouseMotionAdapter {

        public void mouseDragged(MouseEvent me) {
            Point p = getLocation();
            // Moves the view by the mouse's distance from the press point; a view at (100, 50),
            // pressed at (10, 10) and dragged to (15, 12), goes to (105, 52).
            setLocation(p.x + me.getX() - DragOffset.x, p.y + me.getY() - DragOffset.y);
        }
    }

    // deselectAllCells
    //	clears the selection of every cell
    public void deselectAllCells() {
        for (int i = 0; i < CellSelectionArray.length; i++) {
            selectCell(i, false);
        }
    }

    // findCellAt
    //	locates a cell at the mouse point parameter
    //	identifies cell & returns int index value, or -1 if none
    private int findCellAt(Point p) {
        for (int i = 0; i < CellShapeArray.length; i++) {
            // If shapes overlap, the lowest index wins.
            if (CellShapeArray[i].contains(p)) {
                return i;
            }
        }
        return -1;
    }

    // selectCell
    //	selects a cell at the position indicated (if valid)
    public void selectCell(int index, boolean select) {
        // Out-of-range indices, including the -1 from findCellAt, are ignored.
        if (index < 0 || index >= CellSelectionArray.length) {
            return;
        }
        CellSelectionArray[index] = select;
        // The whole array goes to the model state on every call, so deselectAllCells sends it once
        // per cell.
        TheModelState.setSelectedCells(CellSelectionArray);
        // Set on deselection too, so after deselectAllCells this holds the last cell index.
        LastSelectedCell = index;
    }

    // setScaleAndTranslation
    //	sets a new scaling factor and translation
    //	calculates transformation for each cell in CellShapeArray
    public void setScaleAndTranslation(double scale, Point translation) {
        this.Scale = scale;
        // The Point is kept by reference, not copied.
        this.Translation = translation;

        for (int i = 0; i < CellShapeArrayBase.length; i++) {
            Polygon p = CellShapeArrayBase[i];
            Polygon q = new Polygon();
            for (int n = 0; n < p.npoints; n++) {
                // Base points are scaled, then shifted, then truncated to int; with scale 5 and
                // translation (5, 5), base point (3, 2) becomes (20, 15).
                q.addPoint((int) (p.xpoints[n] * Scale + Translation.x), (int) (p.ypoints[n] * Scale + Translation.y));
            }
            CellShapeArray[i] = q;
        }
    }

    // getSelectedCells
    //	returns the cell selection flags
    public boolean[] getSelectedCells() {
        // Returns the live array, so changes made by the caller alter this view's selection.
        return CellSelectionArray;
    }

    // getSelectedNodes
    //	returns the node selection flags
    public boolean[] getSelectedNodes() {
        // Also the live array, shared with the caller.
        return NodeSelectionArray;
    }

    // reset
    //	clears all cell and node selections and recolors the cells
    public void reset() {
        // Cleared in place without selectCell, so the model state is not sent the cleared
        // selection and LastSelectedCell keeps its value.
        for (int i = 0; i < CellSelectionArray.length; i++) {
            CellSelectionArray[i] = false;
        }
        for (int i = 0; i < NodeSelectionArray.length; i++) {
            NodeSelectionArray[i] = false;
        }
        updateAllCells();
    }

    // setNodeSelected
    //	marks a node as shown or hidden in the cell colors
    public void setNodeSelected(int nodeIndex, boolean selected) {
        // nodeIndex is not checked; outside the node count this throws
        // ArrayIndexOutOfBoundsException.
        NodeSelectionArray[nodeIndex] = selected;
        updateAllCells();
    }

    // setSelected
    //	highlights the control area when this view is selected
    public void setSelected(boolean selected) {
        if (selected) {
            ControlArea.setBackground(Color.gray);
        } else {
            ControlArea.setBackground(Color.lightGray);
        }
    }

    //------------------------------
    // NodeStateChangeListener methods
    //------------------------------
    // updateAllCells
    //	updates all cells in the grid
    public void updateAllCells() {
        for (int i = 0; i < CellShapeArray.length; i++) {
            updateCellColor(i);
        }
        TheModelStateViewPane.repaint();
    }

    // updateCellColor
    //	calculates the cell color from the selected nodes' values
    //	from updateCell, updateAllCells
    private void updateCellColor(int index) {
        int r = 0;
        int g = 0;
        int b = 0;
        boolean colored = false;
        // colored is set when at least one selected node contributes to the color

        for (int i = 0; i < NodeSelectionArray.length; i++) {
            if (NodeSelectionArray[i]) {
                float v = TheModelState.getCellState(index).getNodeValue(i);
                Color color = TheModelState.getNodeColor(i);
                // Each shown node adds its color scaled by its value, a fraction 0..1, and the
                // compound assignment truncates to int; a pure red node at 0.5 adds 127 to r.
                r += (color.getRed() * v);
                g += (color.getGreen() * v);
                b += (color.getBlue() * v);
                colored = true;
            }
        }
        if (colored) {
            // Several shown nodes can sum past 255, so each channel is capped.
            if (r > 255) {
                r = 255;
            }
            if (g > 255) {
                g = 255;
            }
            if (b > 255) {
                b = 255;
            }
            CellColorArray[index] = new Color(r, g, b);

        } else {
            // With no node shown, the cell takes the panel background.
            CellColorArray[index] = getBackground();
        }
    }

    // updateCell
    //	updates a specific cell
    //	when node state changes
    public void updateCell(int cellIndex) {
        updateCellColor(cellIndex);
        TheModelStateViewPane.repaint();
    }

    // updateCells
    //	updates the cells flagged in selectedCells
    public void updateCells(boolean[] selectedCells) {
        // Flags are read as cell indices, so the array must not be longer than the cell count.
        for (int i = 0; i < selectedCells.length; i++) {
            if (selectedCells[i]) {
                updateCellColor(i);
            }
        }
        TheModelStateViewPane.repaint();
    }

    //------------------------------------------
    // GuiInterface methods
    //------------------------------------------
    public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate, GuiInterface source) {
    }

    public boolean networkIO(int operation, File file) {
        return true;
    }

    // nodeTemplateChanged
    //	recolors the cells when a shown node changes
    public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {
        switch (operation) {
            case 1: {
                for (int i = 0; i < NodeSelectionArray.length; i++) {
                    // Only an operation 1 change to a shown node recolors the cells; the break
                    // leaves the loop after one recolor, and other operations do nothing.
                    if (NodeSelectionArray[i] && nodeTemplate.getNodeNum() == i) {
                        updateAllCells();
                        break;
                    }
                }
                repaint();
                break;
            }
        }
    }

    public void parameterSetChanged(int operation, int parameterNumber, GuiInterface source) {
    }

    public void runControl(int operation) {
    }

    public void runStatus(int operation) {
    }

    //*************************************************************************
    //*************************************************************************
    //*************************************************************************
    //
    // class ModelStateViewPane
    //	this is a JPanel with the code for providing the grid with cells
    //	for the node values
    private class ModelStateViewPane extends JPanel {

        // ModelStateViewPane
        //	constructor
        public ModelStateViewPane() {
            setBackground(Color.lightGray);
            addMouseListener(new CellClickHandler());
        }

        // CellClickHandler extends MouseAdapter
        //	selects cells or pastes the last selected cell's values, depending on the tool mode
        class CellClickHandler extends MouseAdapter {

            public void mouseClicked(MouseEvent me) {
                int i;
                // Select mode selects cells and Apply mode pastes values; any other mode only repaints.
                switch (TheModelState.getToolBox().getMode()) {
                    case ModelStateToolBox.MODE_SELECT:
                        i = findCellAt(me.getPoint());
                        // Holding Control adds to the current selection instead of replacing it.
                        if (!me.isControlDown()) {
                            deselectAllCells();
                        }
                        selectCell(i, true);
                        TheModelState.setActiveModelStateView(SaveThis);
                        break;
                    case ModelStateToolBox.MODE_APPLY:
                        i = findCellAt(me.getPoint());
                        // A click where no cell lies pastes nothing.
                        if (i < 0) {
                            break;
                        }
                        // Copies from LastSelectedCell before deselectAllCells runs, because that
                        // call would change it to the last cell index.
                        TheModelState.copyCellValues(i, LastSelectedCell);
                        updateCellColor(i);
                        deselectAllCells();

                        selectCell(i, true);
                        TheModelState.updateCell(i);

                        TheModelState.setActiveModelStateView(SaveThis);
                        break;
                }
                repaint();
            }
        }

        // paint
        //	draws the cells with their outlines, selected cells with a thicker stroke
        public void paint(Graphics graphics) {
            // Painting the background first clears the previous cell drawing.
            super.paint(graphics);
            Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(NormalStroke);
            for (int i = 0; i < CellShapeArray.length; i++) {
                // The fill comes before the outline so the outline stays on top.
                g.setColor(CellColorArray[i]);
                g.fill(CellShapeArray[i]);
                g.setColor(OutlineColor);
                if (CellSelectionArray[i]) {
                    g.setStroke(SelectedStroke);
                }
                g.draw(CellShapeArray[i]);
                // Reset after each cell so the thick stroke stays on selected cells only.
                g.setStroke(NormalStroke);
            }
        }
    }
} // end class
