/*
 * Collects per-cell node values from a running model into time series and plots chosen cell and
 * node series as stacked line graphs inside an internal frame. Each updateAll call appends a
 * cells-by-nodes matrix and its model time to the in-progress lists. runStatus with 1 files those
 * lists as a new data set. Each GraphPanel's buildGraph turns every filed set into pixel arrays,
 * and its paint panel draws them for the selected set and any held sets. The inner windows (source
 * selector, line chooser, options panel and graph wizard) work on the frame's data-set lists,
 * DataSetIndex, GlobalXScale and scaled cell outlines directly. A graph shows nothing new until
 * buildGraph or buildAll runs after its lines or the data sets change.
 */
package albetra;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import main.AffectorTemplate;
import main.GeneNet;
import main.GlobalIO;
import main.Model;
import main.NodeTemplate;

/**
 * Graphing tool for the GeneNet simulator.
 */
public class TimeGraph extends JInternalFrame implements GuiInterface, ModelStateChangeListener, OptionsPanelInterface {
    /**
     * Toggle that, while selected, makes window resizes refit the graphs to the viewport width
     * through AutoResizeDebounceTimer; clicking it also refits at once.
     */
    private JToggleButton AutoResizeButton;
    /**
     * One-shot 500 ms timer that calls reSizeGraphs. Each resize event restarts it, so dragging
     * the frame edge, which fires many resize events, produces a single refit about half a second
     * after the last one.
     */
    private Timer AutoResizeDebounceTimer;
    /**
     * Fixed size for both cell-picking panels, derived in the constructor from the lower-right
     * extent of the scaled cell outlines plus a margin.
     */
    private Dimension CellPaintPanelDimension;
    /**
     * Cell outlines in panel pixel coordinates, one per cell and indexed by cell number.
     * findCellAt hit-tests clicks against them and both CellPaintPanel classes draw them, so
     * drawing and hit testing share one coordinate space.
     */
    private Polygon[] CellShapeArray;
    /**
     * Series of the run in progress: one float[cells][nodes] matrix per updateAll call, kept
     * parallel to TimeArray. At run end the list object itself is filed into DataSets, and
     * clearData swaps in a new list instead of emptying it, so filed sets are not altered.
     */
    private ArrayList DataArrays;
    /**
     * When false, updateAll records nothing and runStatus neither clears nor files data; the Graph
     * menu flips it.
     */
    private boolean DataCollectionEnable = true;

    /**
     * Filed runs, one entry per completed run. Entry s is a former DataArrays list and matches
     * TimeSets entry s and DataSetHoldArray entry s; every GraphPanel keeps its paint arrays under
     * the same index s.
     */
    private ArrayList DataSets;
    private JLabel DataSetsDisplay;
    /**
     * Array of boolean.  If true, the corresponding dataset is held on screen
     * even if it's not the selected one.
     */
    private ArrayList DataSetHoldArray;
    /**
     * Shows the hold flag of the selected set and writes it back when clicked; its state when a
     * run is filed becomes that new set's flag.
     */
    private JToggleButton DataSetHoldButton;
    /**
     * Index into DataSets of the set drawn normally and used by findLine; -1 while no set is
     * filed. The arrow buttons keep it between 0 and DataSets.size() - 1.
     */
    private int DataSetIndex = -1;
    /**
     * Shows DataSetIndex counted from 1, or 0 when no set is selected.
     */
    private JTextField DataSetIndexDisplay;
    /**
     * Window-wide option values handed to the Options panel opened from the Graph menu; the
     * setters further down update them and forward them to each graph. A newly created GraphPanel
     * starts from its own field defaults, not from these.
     */
    private int GlobalGridSpacing = 10;
    private boolean GlobalLegendEnabled = true;
    private boolean GlobalShowGrid = false;
    private boolean GlobalShowRange = true;
    /**
     * Pixels per unit of model time. Unlike the other values, this one is read directly by every
     * GraphPanel in scaleX, so changing it rescales all graphs once they are rebuilt.
     */
    private float GlobalXScale = 1.0f;
    private float GlobalYScale = 100.0f;
    /**
     * Holds the graphs top to bottom in a vertical BoxLayout; buildAll, the move methods and the
     * option setters walk its children.
     */
    private JPanel GraphsPanel;
    private JScrollPane GraphsScrollPane;
    private JMenuBar MainMenu;
    private JPanel MainPanel;
    /**
     * Read once in the constructor; they size each recorded matrix, the quick-graph loops and the
     * wizard's selection arrays.
     */
    private int NumberOfCells;
    private int NumberOfNodes;
    /**
     * When selected at run end, every filed set is discarded before the new one is filed, so only
     * the latest run remains and it becomes set 0.
     */
    private JToggleButton OverWriteDataButton;
    /**
     * Lets anonymous listeners refer to this frame, where a bare this would mean the listener.
     */
    private TimeGraph SaveThis = this;
    /**
     * 5x size.
     */
    private double Scale = 5.0;
    /**
     * When true, GraphPanel.init leaves out both button columns, so each graph shows only its
     * plotting area; setIcon and setMaximum change it and then rebuild the graphs.
     */
    private boolean SimpleDisplay = false;
    /**
     * One selector window shared by every graph. Each opener installs its own listener and presets
     * the fields before showing it, so a result goes to whichever graph opened it last.
     */
    private GraphSourceSelector SourceSelector;
    private MainGui TheMainGui;
    private Model TheModel = null;
    private ModelState TheModelState = null;
    /**
     * Model time of each DataArrays entry as a Float, in the same order and of the same length;
     * reSizeGraphs takes its largest value to fit the x axis.
     */
    private ArrayList TimeArray;
    private JLabel TimePointsDisplay;
    /**
     * TimeArray lists of the filed runs, parallel to DataSets.
     */
    private ArrayList TimeSets;
    /**
     * Pixel offset added to each scaled cell outline point so the shapes sit inset from the
     * panel's top-left corner.
     */
    private Point Translation = new Point(5, 5);

    /**
     * Creates a new instance of TimeGraph.
     * @param model The model to display.
     * @param theMainGui The main gui.
     */
    public TimeGraph(Model model, MainGui theMainGui) {
        // Title, then resizable, closable, maximizable and iconifiable all enabled.
        super("Time Graph", true, true, true, true);
        // These lists must exist before the first GraphPanel is built below, because its
        // constructor reads DataSets.size().
        DataSets = new ArrayList();
        TimeSets = new ArrayList();
        DataArrays = new ArrayList();
        TimeArray = new ArrayList();
        DataSetHoldArray = new ArrayList();
        TheModel = model;
        TheMainGui = theMainGui;
        NumberOfCells = TheModel.numCells;
        NumberOfNodes = TheModel.getNetwork().numNodes;
        TheModelState = TheModel.getModelState();
        MainPanel = new JPanel();
        MainPanel.setLayout(new BorderLayout());
        setContentPane(MainPanel);
        GraphsPanel = new JPanel();
        GraphsPanel.setBackground(Color.white);
        GraphsPanel.setLayout(new BoxLayout(GraphsPanel, BoxLayout.Y_AXIS));
        // The starting graph has no lines; lines are added through its New button, the wizard or
        // the quick-graph items.
        GraphPanel graph = new GraphPanel();
        GraphsPanel.add(graph, BorderLayout.CENTER);
        GraphsScrollPane = new JScrollPane(GraphsPanel);
        MainPanel.add(GraphsScrollPane);
        CellShapeArray = new Polygon[TheModelState.getNumberOfCells()];
        /**
         * Construct a second array of polygon values, which have been scaled.
         */
        for (int i = 0; i < TheModelState.getNumberOfCells(); i++) {
            // Each outline point is scaled, then shifted. For example, model point (10, 4) with
            // Scale 5 and Translation (5, 5) becomes (55, 25); the casts truncate toward zero.
            Polygon p = TheModelState.getModel().cells[i].getCellShape();
            Polygon q = new Polygon();
            for (int n = 0; n < p.npoints; n++) {
                q.addPoint((int) (p.xpoints[n] * Scale + Translation.x), (int) (p.ypoints[n]
                        * Scale + Translation.y));
            }
            CellShapeArray[i] = q;
        }
        /**
         * Find dimensions of cell view.
         */
        double maxX = 0;
        double maxY = 0;
        for (int i = 0; i < CellShapeArray.length; i++) {
            Rectangle2D rect = CellShapeArray[i].getBounds2D();
            if (rect.getX() + rect.getWidth() > maxX) {
                maxX = rect.getX() + rect.getWidth();
            }
            if (rect.getY() + rect.getHeight() > maxY) {
                maxY = rect.getY() + rect.getHeight();
            }
        }
        CellPaintPanelDimension = new Dimension((int) maxX + 20, (int) maxY + 4);

        /**
         * Setup menu bar.
         */
        MainMenu = new JMenuBar();
        MainMenu.setBackground(Color.lightGray);
        /**
         * Add 'File' menu.
         */
        JMenu fileMenu = new JMenu("File");
        fileMenu.setBackground(Color.lightGray);
        JMenuItem item = new JMenuItem("Save Data Set");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Modal AWT file dialog owned by the main window, opened in the last directory
                // used for saving.
                FileDialog chooser = new FileDialog(GeneNet.TheMainGui, "Choose File");
                chooser.setDirectory(GeneNet.TheMainGui.getConfiguration().getLastSavedDir());
                chooser.show();
                // getFile returns null when the dialog is cancelled, so nothing is written and the
                // remembered directory is kept.
                if (chooser.getFile() != null) {
                    File file = new File(chooser.getDirectory() + chooser.getFile());
                    saveDataSets(file);
                    GeneNet.TheMainGui.getConfiguration().setLastSavedDir(chooser.getDirectory());
                }
            }
        });
        fileMenu.add(item);
        MainMenu.add(fileMenu);
        /**
         * Add 'Graph' menu.
         */
        JMenu graphMenu = new JMenu("Graph");
        graphMenu.setBackground(Color.lightGray);
        item = new JMenuItem("Add New Graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Appends an empty graph at the bottom; pack then grows the frame, capped by the
                // override of pack.
                GraphPanel graph = new GraphPanel();
                GraphsPanel.add(graph);
                pack();
            }
        });
        graphMenu.add(item);
        item = new JMenuItem("Rebuild Graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Recomputes every graph's paint arrays from the filed sets with the current
                // scales.
                buildAll();
                validate();
                repaint();
            }
        });
        graphMenu.add(item);
        item = new JMenuItem("Remove All Graphs");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Removes the graphs only; the filed data sets and the in-progress series stay.
                GraphsPanel.removeAll();
                repaint();
            }
        });
        graphMenu.add(item);
        graphMenu.addSeparator();
        item = new JMenuItem("Clear Current Data Set");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Empties only the in-progress series. Because clearData swaps in new lists, the
                // filed sets survive and buildAll redraws from them.
                clearData();
                buildAll();
                repaint();
            }
        });
        graphMenu.add(item);
        item = new JMenuItem("Clear All Data Sets");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Discards all filed sets but leaves the in-progress series; buildAll then
                // rebuilds every graph with no sets, so no curves are drawn.
                clearAllDataSets();
                buildAll();
                repaint();
            }
        });
        graphMenu.add(item);
        item = new JMenuItem("Disable Data Collection");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The item's text names the action the next click will take, so it is swapped
                // before the flag flips.
                if (DataCollectionEnable) {
                    ((JMenuItem) ae.getSource()).setText("Enable Data Collection");
                } else {
                    ((JMenuItem) ae.getSource()).setText("Disable Data Collection");
                }
                DataCollectionEnable = !DataCollectionEnable;
            }
        });
        graphMenu.add(item);

        graphMenu.addSeparator();
        item = new JMenuItem("Options");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The frame itself is the listener, so changes made in this panel reach every
                // graph through the setters further down. The panel shows itself when constructed.
                OptionsPanel opt = new OptionsPanel(SaveThis, GlobalShowGrid, GlobalGridSpacing,
                        GlobalLegendEnabled, GlobalShowRange, GlobalXScale, GlobalYScale);
                opt.setLocation(SaveThis.getLocationOnScreen());
            }
        });
        graphMenu.add(item);

        graphMenu.addSeparator();
        item = new JMenuItem("Close");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                close();
            }
        });
        graphMenu.add(item);
        MainMenu.add(graphMenu);
        /**
         * Add 'Auto-graphs' menu.
         */
        JMenu autoGraphMenu = new JMenu("Auto-graphs");
        autoGraphMenu.setBackground(Color.lightGray);
        item = new JMenuItem("Graph Wizard");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The wizard builds and shows its own window when constructed.
                new GraphWizard();
            }
        });
        autoGraphMenu.add(item);

        JMenu quickSubMenu = new JMenu("Quick Graphs");
        item = new JMenuItem("All nodes for one cell on one graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });
        item = new JMenuItem("All nodes for one cell on separate graphs");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });
        item = new JMenuItem("One node for all cells on one graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });
        item = new JMenuItem("One node for all cells on separate graphs");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });
        item = new JMenuItem("All nodes/All cells, one cell per graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Replaces all graphs with one graph per cell, each holding one line per node in
                // that node's own color. Labels join "Cell", the cell index and the node name with
                // no separator; for example, cell 2 and node A give Cell2A.
                GraphsPanel.removeAll();
                for (int i = 0; i < NumberOfCells; i++) {
                    GraphPanel graph = new GraphPanel();
                    GraphsPanel.add(graph, BorderLayout.CENTER);
                    for (int j = 0; j < NumberOfNodes; j++) {
                        graph.addDataPointer(i, j, TheModel.getNetwork().getNode(j).getColor(),
                                "Cell" + Integer.toString(i) + TheModel.getNetwork().getNode(j).getName());
                    }
                    // Paint arrays are computed only here, after all lines of the graph have been
                    // added.
                    graph.buildGraph();
                }
                TimeGraph.this.pack();
                TimeGraph.this.repaint();
            }
        });
        quickSubMenu.add(item);
        item = new JMenuItem("All nodes/All cells, one node per graph");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                GraphsPanel.removeAll();
                // One ramp color per cell, so a given cell has the same color on every node's
                // graph.
                Color[] colors = pseudoColors(NumberOfCells);
                for (int i = 0; i < NumberOfNodes; i++) {
                    GraphPanel graph = new GraphPanel();
                    GraphsPanel.add(graph, BorderLayout.CENTER);
                    for (int j = 0; j < NumberOfCells; j++) {
                        graph.addDataPointer(j, i, colors[j], "Cell"
                                + Integer.toString(j) + TheModel.getNetwork().getNode(i).getName());
                    }
                    graph.buildGraph();
                }
                TimeGraph.this.pack();
                TimeGraph.this.repaint();
            }
        });
        quickSubMenu.add(item);
        autoGraphMenu.add(quickSubMenu);

        MainMenu.add(autoGraphMenu);
        /**
         * Install the menu bar.
         */
        setJMenuBar(MainMenu);

        JToolBar MainToolBar = new JToolBar();
        MainToolBar.setBackground(Color.lightGray);
        Font f = new Font("Arial", Font.PLAIN, 10);
        OverWriteDataButton = new JToggleButton("Over Write");
        OverWriteDataButton.setFont(f);
        OverWriteDataButton.setOpaque(false);
        MainToolBar.add(OverWriteDataButton);
        JLabel l = new JLabel(" Data Sets: ");
        l.setFont(f);
        MainToolBar.add(l);
        DataSetsDisplay = new JLabel("0");
        DataSetsDisplay.setFont(f);
        MainToolBar.add(DataSetsDisplay);
        // Steps to the previous set. The index is decremented first and restored if it went below
        // 0, so with no sets it stays at -1, and on set 0 nothing happens.
        JButton LeftJButton = new JButton(new ImageIcon("icons/ArrowLeft13.gif"));
        LeftJButton.setContentAreaFilled(false);
        LeftJButton.setBorderPainted(false);
        LeftJButton.setFocusPainted(false);
        LeftJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                DataSetIndex--;
                if (DataSetIndex >= 0) {
                    setGraphIndex(DataSetIndex);
                } else {
                    DataSetIndex++;
                }
            }
        });
        MainToolBar.add(LeftJButton);
        DataSetIndexDisplay = new JTextField(2);
        DataSetIndexDisplay.setFont(f);
        DataSetIndexDisplay.setText("0");
        MainToolBar.add(DataSetIndexDisplay);
        JButton RightJButton = new JButton(new ImageIcon("icons/ArrowRight13.gif"));
        RightJButton.setContentAreaFilled(false);
        RightJButton.setBorderPainted(false);
        RightJButton.setFocusPainted(false);
        RightJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Same pattern, bounded above by the last filed set. With no sets, -1 becomes 0,
                // fails the size test and returns to -1.
                DataSetIndex++;
                if (DataSetIndex < DataSets.size()) {
                    setGraphIndex(DataSetIndex);
                } else {
                    DataSetIndex--;
                }
            }
        });
        MainToolBar.add(RightJButton);
        l = new JLabel("Time Points: ");
        l.setFont(f);
        MainToolBar.add(l);
        TimePointsDisplay = new JLabel("0");
        TimePointsDisplay.setFont(f);
        MainToolBar.add(TimePointsDisplay);
        DataSetHoldButton = new JToggleButton("Hold");
        DataSetHoldButton.setFont(f);
        DataSetHoldButton.setOpaque(false);
        DataSetHoldButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Before the first run ends DataSetIndex is -1 and there is no entry to set.
                if (DataSetIndex < 0) {
                    return;
                }
                DataSetHoldArray.set(DataSetIndex, new Boolean(DataSetHoldButton.isSelected()));
            }
        });
        MainToolBar.add(DataSetHoldButton);
        JButton clearAllHolds = new JButton("Clear Holds");
        clearAllHolds.setFont(f);
        clearAllHolds.setOpaque(true);
        clearAllHolds.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Clears the flag of every set, so only the selected set is drawn; the Hold toggle
                // keeps its look until setGraphIndex runs.
                for (int i = 0; i < DataSetHoldArray.size(); i++) {
                    DataSetHoldArray.set(i, new Boolean(false));
                }
                GraphsPanel.repaint();
            }
        });
        MainToolBar.add(clearAllHolds);

        JPanel filler = new JPanel();
        filler.setOpaque(false);
        MainToolBar.add(filler);

        JButton reSizeJButton = new JButton("Resize");
        reSizeJButton.setFont(f);
        reSizeJButton.setOpaque(false);
        reSizeJButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Fits the most recent run's time span to the viewport width.
                reSizeGraphs();
            }
        });
        MainToolBar.add(reSizeJButton);

        AutoResizeButton = new JToggleButton("Auto-Resize");
        AutoResizeButton.setFont(f);
        AutoResizeButton.setOpaque(false);
        AutoResizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                reSizeGraphs();
            }
        });
        MainToolBar.add(AutoResizeButton);

        MainPanel.add(MainToolBar, BorderLayout.NORTH);

        // Created hidden here, after CellPaintPanelDimension and CellShapeArray exist, because its
        // cell panel sizes and draws itself from them.
        SourceSelector = new GraphSourceSelector();
        // Closing from the title bar goes through close, so the listener registrations for this
        // window are removed.
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent ife) {
                close();
            }
        });

        // The override of pack keeps the current width, which is zero before the first layout, so
        // the width is set to 800 explicitly afterwards.
        pack();
        setSize(800, getHeight());
        setVisible(true);

        AutoResizeDebounceTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                reSizeGraphs();
            }
        });
        AutoResizeDebounceTimer.setRepeats(false);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent ce) {
                if (AutoResizeButton.isSelected()) {
                    // Restarting pushes the single pending refit another 500 ms past this latest
                    // resize.
                    if (AutoResizeDebounceTimer.isRunning()) {
                        AutoResizeDebounceTimer.restart();
                    } else {
                        AutoResizeDebounceTimer.start();
                    }
                }
            }
        });

        setIconifiable(true);
    }


    /**
     * Casts each child to GraphPanel, which holds as long as only graphs are added to GraphsPanel.
     * Each graph recomputes its paint arrays and sizes its paint panel; validating the scroll pane
     * afterwards makes it pick up the new sizes.
     */
    private void buildAll() {
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            ((GraphPanel) c[i]).buildGraph();
        }
        GraphsScrollPane.validate();
        repaint();
    }

    /**
     * Replaces the filed-set lists rather than emptying them and resets the selection to none. The
     * in-progress series and each graph's paint arrays are untouched until buildAll runs.
     */
    private void clearAllDataSets() {
        DataSets = new ArrayList();
        TimeSets = new ArrayList();
        DataSetHoldArray = new ArrayList();
        DataSetIndex = -1;
        DataSetIndexDisplay.setText("0");
        DataSetsDisplay.setText("0");
    }

    /**
     * Starts a fresh in-progress series. New lists are created instead of clearing the old ones,
     * because those may already be filed in DataSets and TimeSets.
     */
    private void clearData() {
        DataArrays = new ArrayList();
        TimeArray = new ArrayList();
        TimePointsDisplay.setText("0");
    }

    /**
     * Unregisters from the model state and the main GUI and disposes the frame; reached from the
     * Close menu item and from the title-bar close.
     */
    private void close() {
        TheModelState.removeModelStateChangeListener(this);
        dispose();
        GeneNet.TheMainGui.removeInternalFrame(this);
        GeneNet.TheMainGui.removeGUIListener(this);
    }

    /**
     * Find a cell in the cell array of polygons.
     * @param p The point to search for.
     * @return The index of the cell that point indicated lies inside, or -1.
     */
    private int findCellAt(Point p) {
        // Returns the lowest-numbered cell whose outline contains the point, so where outlines
        // overlap the lower index wins. The point must be in the local pixel space of the cell
        // panels, which is the space CellShapeArray was scaled into.
        for (int i = 0; i < CellShapeArray.length; i++) {
            if (CellShapeArray[i].contains(p)) {
                return i;
            }
        }
        return -1;
    }

    private float[] getDataArray(int set, DataPointer p) {
        // Pulls one cell and node out of every time point of a set, giving one value per time
        // point. For example, with three time points and pointer cell 1, node 2, the result is the
        // [1][2] entry of each of the three matrices. set must be a valid index into DataSets.
        ArrayList dataArrays = (ArrayList) DataSets.get(set);
        float[] dataArray = new float[dataArrays.size()];
        for (int i = 0; i < dataArray.length; i++) {
            dataArray[i] = ((float[][]) dataArrays.get(i))[p.Cell][p.Node];
        }
        return dataArray;
    }

    private float[] getTimeArray(int set) {
        // Unboxes the times of one filed set into a float array of the same length and order.
        ArrayList timeArrays = (ArrayList) TimeSets.get(set);
        float[] timeArray = new float[timeArrays.size()];
        for (int i = 0; i < timeArray.length; i++) {
            timeArray[i] = ((Float) timeArrays.get(i)).floatValue();
        }
        return timeArray;
    }

    private void moveGraphPanelDown(GraphPanel p) {
        // Swaps the panel with the one below it. After remove(i) the lower neighbour slides to i,
        // so adding p at i + 1 places it after that neighbour. The loop stops one short of the
        // end, so the bottom panel does not move.
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < (c.length - 1); i++) {
            if ((c[i] == p) && (c[i + 1] instanceof GraphPanel)) {
                GraphsPanel.remove(i);
                GraphsPanel.add(p, i + 1);
                break;
            }
        }
        GraphsPanel.validate();
        GraphsPanel.repaint();
    }

    private void moveGraphPanelUp(GraphPanel p) {
        // Swaps the panel with the one above it. Taking out the neighbour at i - 1 shifts p to i -
        // 1, and reinserting the neighbour at i puts it just below p. The loop starts at 1, so the
        // top panel does not move.
        Component[] c = GraphsPanel.getComponents();
        for (int i = 1; i < c.length; i++) {
            if ((c[i] == p) && (c[i - 1] instanceof GraphPanel)) {
                GraphsPanel.remove(i - 1);
                GraphsPanel.add(c[i - 1], i);
                break;
            }
        }
        GraphsPanel.validate();
        GraphsPanel.repaint();
    }

    /**
     * @param n Number of colours to return.
     * @return An array of colors spread along a red-green-blue ramp.
     */
    private Color[] pseudoColors(int n) {
        // Red falls from 1 to 0 as x goes from 0 to 0.5. Green rises from 0 to 1 between 0.25 and
        // 0.5 and falls back to 0 by 0.75. Blue rises from 0 at 0.5 toward 1. n = 0 gives an empty
        // array and n = 1 gives pure red.
        Color[] colors = new Color[n];
        float x = 0;
        for (int i = 0; i < n; i++) {
            float red = 1 - (x * 2);
            if (red < 0) {
                red = 0;
            }
            float green = (4 * x) - 1;
            if (green > 1) {
                green = 3 - (4 * x);
            }
            if (green < 0) {
                green = 0;
            }
            float blue = (2 * x) - 1;
            if (blue < 0) {
                blue = 0;
            }
            colors[i] = new Color((int) (255 * red), (int) (255 * green), (int) (255 * blue));
            // The step is 1/(n+1), so x stays below 1 and the ramp never reaches pure blue. For
            // example, with n=3, x takes the values 0, 0.25 and 0.5, giving red, then half-red,
            // then pure green.
            x += 1f / (n + 1);
        }
        return colors;
    }

    private void removeGraphPanel(GraphPanel panel) {
        // The panel's own size is reduced by the removed graph's height before revalidating, so
        // the scroll pane's view does not keep the old extent.
        int height = GraphsPanel.getHeight() - panel.getHeight();
        int width = GraphsPanel.getWidth();
        GraphsPanel.remove(panel);
        GraphsPanel.setSize(width, height);
        GraphsPanel.validate();
        GraphsPanel.repaint();
    }

    private void reSizeGraphs() {
        // There is nothing to fit without a recorded time or a graph. TimeArray is the in-progress
        // list, which after a run still holds that run's times until the next clearData.
        if (TimeArray.size() == 0 || GraphsPanel.getComponentCount() == 0) {
            return;
        }
        // Uses the largest recorded time, not the last, so the fit does not depend on the order of
        // the times.
        float MaxX = 0;
        for (int i = 0; i < TimeArray.size(); i++) {
            MaxX = Math.max(MaxX, ((Float) TimeArray.get(i)).floatValue());
        }
        // The room left for plotting is the viewport width minus the first graph's button columns.
        // For example, a viewport of 700, columns of 90 and a largest time of 200 give 610 / 200 =
        // 3.05 pixels per time unit.
        int width = GraphsScrollPane.getViewport().getWidth()
                - ((GraphPanel) GraphsPanel.getComponent(0)).getControlPanelWidth();
        GlobalXScale = width / MaxX;
        buildAll();
        GraphsScrollPane.validate();
        GraphsScrollPane.repaint();
    }

    /**
     * Resize windows to fit the main GUI.
     */
    public void pack() {
        // Keep the current width and limit the packed height to the main window.
        int width = getWidth();
        // Lets the layout choose the height, then restores the previous width and caps the height
        // at 20 pixels less than the main window's content pane. For example, a packed height of
        // 900 in a 600-pixel content pane becomes 580.
        super.pack();
        int height = getHeight();
        if (height > (TheMainGui.getContentPane().getHeight() - 20)) {
            height = TheMainGui.getContentPane().getHeight() - 20;
        }
        setSize(width, height);
    }

    private void reinitPanels() {
        // Rebuilds each graph's controls so a SimpleDisplay change takes effect; children that are
        // not graphs are skipped through the caught cast failure.
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            try {
                GraphPanel p = (GraphPanel) c[i];
                p.reinit();
            } catch (ClassCastException cce) {
                /**
                 * Ignore.
                 */
            }
        }
    }

    public void setGraphIndex(int index) {
        // index must be valid for TimeSets and DataSetHoldArray. Only a repaint follows, because
        // each graph already holds paint arrays for every filed set; painting draws this set plus
        // any held ones.
        DataSetIndex = index;
        DataSetIndexDisplay.setText(Integer.toString(index + 1));
        TimePointsDisplay.setText(Integer.toString(((ArrayList) TimeSets.get(index)).size()));
        DataSetHoldButton.setSelected(((Boolean) DataSetHoldArray.get(index)).booleanValue());
        GraphsPanel.repaint();
    }

    /**
     * Save currently loaded data sets to the given file.  Format is <br>
     * <code>
     * 	data_set time cell node expression \n
     * </code> <br>
     * where data_set is an index starting from 0.
     * @param file The file to save to.
     */
    public void saveDataSets(File file) {
        // Writes sets in order, then each set's time points, then cells, then nodes. Values use
        // Java's default float-to-string conversion and are encoded in the platform charset. The
        // try block closes the stream; on failure a message goes to the general output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < DataSets.size(); i++) {
                ArrayList timeArray = (ArrayList) TimeSets.get(i);
                ArrayList dataArray = (ArrayList) DataSets.get(i);
                for (int j = 0; j < timeArray.size(); j++) {
                    float time = ((Float) timeArray.get(j)).floatValue();
                    float[][] data = (float[][]) dataArray.get(j);
                    for (int k = 0; k < data.length; k++) {
                        for (int l = 0; l < data[k].length; l++) {
                            // Writes one line per set, time point, cell and node, separated by
                            // spaces with a newline after each.
                            String s = new String(i + " ");
                            s += time + " ";
                            s += k + " ";
                            s += l + " ";
                            s += data[k][l] + "\n";
                            out.write(s.getBytes());
                        }
                    }
                }
            }
        } catch (IOException ioex) {
            GlobalIO.printlnGeneral("Could not save data sets: " + ioex.getMessage());
        }
    }

    /**
     * Set iconification status.
     * @param simple If true, use the simple display without menu bar.
     */
    public void setIcon(boolean simple) {
        // Overrides the JInternalFrame setter without calling it. SimpleDisplay follows the
        // argument and the menu bar is removed for either value; each graph then rebuilds its
        // controls and the frame repacks.
        SimpleDisplay = simple;
        setJMenuBar(null);
        reinitPanels();
        pack();
    }

    /**
     * Set iconification status.
     * @param normal If true, use the normal display with menu bar.
     */
    public void setMaximum(boolean normal) {
        // Overrides the JInternalFrame setter without calling it. The argument true restores the
        // full display, and the menu bar is put back for either value before the graphs rebuild
        // and the frame repacks.
        SimpleDisplay = !normal;
        setJMenuBar(MainMenu);
        reinitPanels();
        pack();
    }

    /**
     * Set new model state.
     * @param modelState A model state.
     */
    public void setModelState(ModelState modelState) {
        // Later updateAll calls read from the new state; data already recorded keeps its values.
        TheModelState = modelState;
        repaint();
    }

    /**
     * Records the current node values of all cells as a new time point of the running model.
     */
    public void updateAll() {
        // Records only while collection is on and the model reports that it is running.
        if (!DataCollectionEnable || !TheModel.isRunning()) {
            return;
        }
        // A fresh matrix is filled by copying values on each call, so a stored time point does not
        // share the model's arrays. For example, 2 cells and 3 nodes give a 2 by 3 matrix per
        // call. Each node array must hold at least NumberOfNodes values.
        float[][] data = new float[NumberOfCells][NumberOfNodes];
        for (int i = 0; i < NumberOfCells; i++) {
            CellState state = TheModelState.getCellState(i);
            float[] nodes = state.getNodeValueArray();
            for (int j = 0; j < NumberOfNodes; j++) {
                data[i][j] = nodes[j];
            }
        }
        DataArrays.add(data);
        // The time is appended together with its matrix, which keeps TimeArray and DataArrays the
        // same length.
        TimeArray.add(new Float(TheModelState.getTime()));
        TimePointsDisplay.setText(Integer.toString(DataArrays.size()));
    }

    /**
     * Interface method, not implemented in this class.
     */
    public void updateNode(int cellIndex, int nodeIndex, float value) {
    }


    /**
     * Interface method, not implemented in this class.
     * @param operation The kind of change.
     * @param affectorTemplate The affector being changed.
     * @param source The source of the change.
     */
    public void affectorTemplateChanged(int operation, AffectorTemplate affectorTemplate,
            GuiInterface source) {
    }

    /**
     * Interface method, not implemented in this class.
     * @param operation The kind of operation.
     * @param file The file being loaded or saved.
     * @return Always true.
     */
    public boolean networkIO(int operation, File file) {
        return true;
    }

    /**
     * Interface method, not implemented in this class.
     * @param operation The kind of change.
     * @param nodeTemplate The node template being changed.
     * @param source The source of the change.
     */
    public void nodeTemplateChanged(int operation, NodeTemplate nodeTemplate, GuiInterface source) {
        switch (operation) {
            default:
                return;
        }
    }


    /**
     * Interface method, not implemented in this class.
     */
    public void parameterSetChanged(int operation, int parameterNumber,
            GuiInterface source) {
    }

    /**
     * Interface method, not implemented in this class.
     * @param operation The run control operation.
     */
    public void runControl(int operation) {
    }


    /**
     * Interface method, update on some stages of the model run.
     * @param operation The stage of the model run.
     */
    public void runStatus(int operation) {
        // 0 starts a fresh in-progress series; 1 files that series as a new data set and selects
        // it; other values are ignored. Both actions happen only while collection is on.
        switch (operation) {
            case 0:
                if (DataCollectionEnable) {
                    clearData();
                }
                break;
            case 1:
                if (DataCollectionEnable) {
                    if (OverWriteDataButton.isSelected()) {
                        clearAllDataSets();
                    }
                    // The lists themselves are stored, not copies; the next clearData gives
                    // updateAll new lists and leaves this set as it is.
                    DataSets.add(DataArrays);
                    TimeSets.add(TimeArray);
                    // The new set takes the Hold toggle's state at filing time.
                    DataSetHoldArray.add(new Boolean(DataSetHoldButton.isSelected()));
                    DataSetsDisplay.setText(Integer.toString(DataSets.size()));
                    DataSetIndex = DataSets.size() - 1;
                    // buildAll must run before setGraphIndex so that every graph has paint arrays
                    // for the new index before the repaint reads them.
                    buildAll();
                    setGraphIndex(DataSetIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Grid status for this graph.
     * @param b If true, turn the grid on.
     */
    public void setGridOn(boolean b) {
        // Stores the value for the next Options panel and pushes it to every graph; the grid
        // spacing, legend and range setters below follow the same pattern.
        GlobalShowGrid = b;
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof GraphPanel) {
                ((GraphPanel) c[i]).setGridOn(b);
            }
        }
        repaint();
    }

    /**
     * Grid spacing for this graph.
     * @param spacing The grid spacing to use.
     */
    public void setGridSpacing(int spacing) {
        GlobalGridSpacing = spacing;
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof GraphPanel) {
                ((GraphPanel) c[i]).setGridSpacing(spacing);
            }
        }
        repaint();
    }

    /**
     * Legend status for this graph.
     * @param b If true, turn the legend on.
     */
    public void setLegendOn(boolean b) {
        GlobalLegendEnabled = b;
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof GraphPanel) {
                ((GraphPanel) c[i]).setLegendOn(b);
            }
        }
        repaint();
    }

    /**
     * Range status for this graph.
     * @param b  If true, turn the range indicator on.
     */
    public void setRangeOn(boolean b) {
        GlobalShowRange = b;
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof GraphPanel) {
                ((GraphPanel) c[i]).setRangeOn(b);
            }
        }
        repaint();
    }

    /**
     * X axis scaling factor.
     * @param scale The factor to scale by
     */
    public void setXScale(float scale) {
        // Graphs read GlobalXScale directly in scaleX, so storing it and rebuilding all graphs is
        // enough.
        GlobalXScale = scale;
        buildAll();
        repaint();
    }

    /**
     * Y axis scaling factor.
     * @param scale The factor to scale by
     */
    public void setYScale(float scale) {
        // Each graph keeps its own YScale; forwarding the value makes every graph rebuild its y
        // arrays and resize its paint panel.
        GlobalYScale = scale;
        Component[] c = GraphsPanel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof GraphPanel) {
                ((GraphPanel) c[i]).setYScale(scale);
            }
        }
        repaint();
    }

    /**
     * Panel used to contain a graph, and columns of close/up/down and
     * New/Chg/Del/Opt/Clr buttons.
     */
    private class GraphPanel extends JPanel implements OptionsPanelInterface {
        /**
         * Pixels left above the top of the value range; scaleY adds it so that value 1 lands on
         * this row.
         */
        private int TOP_SPACE = 10;
        /**
         * Default cell, node index.
         */
        private int CellIndex = 0;
        /**
         * Default cell, node index.
         */
        private int NodeIndex = 0;
        /**
         * Colors, DataPointers, Labels and LegendAreas are parallel lists indexed by line number;
         * addDataPointer, removeDataPointer and the Change handlers keep them in step.
         */
        private ArrayList Colors;
        /**
         * Cell/node pointers of the plotted lines.
         */
        private ArrayList DataPointers;
        private Color GridColor = Color.lightGray;
        private int GridSpacing = 10;
        private ArrayList Labels;
        /**
         * Chooser window opened by Chg or Del; its listener reads its location and disposes it.
         */
        private LineGraphChooser LChooser;
        /**
         * Clickable legend areas, one rectangle per line.
         */
        private ArrayList LegendAreas;
        private boolean LegendEnabled = true;
        /**
         * Pixels reserved under the plot for the legend row.
         */
        private int LegendHeight = 40;
        /**
         * Largest vertical distance, in pixels, between a click and the nearest line for findLine
         * to accept the line.
         */
        private int RejectLimit = 10;
        private GraphPanel SaveThis = this;
        /**
         * Line drawn with a 2-pixel stroke in the selected set; -1 means none. findLine and the
         * chooser set it, and it is reset after an edit.
         */
        private int SelectedLine = -1;
        private boolean ShowGrid = false;
        private boolean ShowRange = true;
        /**
         * Scaled x coordinates, one array per data set.
         */
        private ArrayList XPaintArrays;
        /**
         * One per data set.
         */
        private ArrayList YPaintArrays;
        /**
         * Pixel height of the value range 0 to 1. It is kept per graph and changed by this graph's
         * options or by the window's Y scale.
         */
        private float YScale = 100.0f;
        /**
         * Drawing surface. init adds it last, so its x position equals the width of the button
         * columns.
         */
        private GraphPaintPanel ThePaintPanel;

        /**
         * Creates a new instance of GraphPanel.
         */
        public GraphPanel() {
            setOpaque(true);
            setBackground(Color.lightGray);
            Colors = new ArrayList();
            DataPointers = new ArrayList();
            Labels = new ArrayList();
            LegendAreas = new ArrayList();
            XPaintArrays = new ArrayList();
            YPaintArrays = new ArrayList();
            // One empty line list per filed set lets YPaintArrays be indexed by set before
            // buildGraph runs. XPaintArrays stays empty, which makes paint skip the curves.
            for (int s = 0; s < DataSets.size(); s++) {
                YPaintArrays.add(new ArrayList());
            }
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(BorderFactory.createLineBorder(Color.black, 1));
            ThePaintPanel = new GraphPaintPanel();
            init();
            // JPanel has no pack, so this calls the enclosing TimeGraph's pack and refits the
            // frame.
            pack();
        }

        private void init() {
            /**
             * Create the movement controls.
             */
            if (!SimpleDisplay) {
                // Left column of icon buttons: close, move up and move down.
                JPanel p = new JPanel();
                p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
                p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));
                p.setBackground(Color.lightGray);
                Icon closeIcon = new ImageIcon("icons/MSECloseIcon.gif");
                JButton closeButton = new JButton(closeIcon);
                // All three icon buttons take the close icon's size.
                Dimension d = new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight());
                closeButton.setMaximumSize(d);
                closeButton.setMinimumSize(d);
                closeButton.setPreferredSize(d);
                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        removeGraphPanel(SaveThis);
                    }
                });
                p.add(closeButton);
                JPanel filler = new JPanel();
                filler.setOpaque(false);
                p.add(filler);
                Icon upIcon = new ImageIcon("icons/MSEUpIcon.gif");
                JButton upButton = new JButton(upIcon);
                upButton.setMaximumSize(d);
                upButton.setMinimumSize(d);
                upButton.setPreferredSize(d);
                upButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moveGraphPanelUp(SaveThis);
                    }
                });
                p.add(upButton);
                Icon downIcon = new ImageIcon("icons/MSEDownIcon.gif");
                JButton downButton = new JButton(downIcon);
                downButton.setMaximumSize(d);
                downButton.setMinimumSize(d);
                downButton.setPreferredSize(d);
                downButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moveGraphPanelDown(SaveThis);
                    }
                });
                p.add(downButton);
                // The column is 20 pixels wide and prefers the height of the plot plus the legend.
                p.setSize(20, (int) YScale + LegendHeight);
                p.setPreferredSize(new Dimension(20, (int) YScale + LegendHeight));
                p.setMinimumSize(new Dimension(20, 1));
                p.setMaximumSize(new Dimension(20, 1024));
                add(p);
                // Second column: New, Chg, Del, Opt and Clr, each 64 by 20.
                p = new JPanel();
                p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
                p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black));
                p.setOpaque(true);
                p.setBackground(Color.lightGray);
                JButton newGraphButton = new JButton("New");
                d = new Dimension(64, 20);
                newGraphButton.setMaximumSize(d);
                newGraphButton.setMinimumSize(d);
                newGraphButton.setPreferredSize(d);
                newGraphButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The shared selector is given this graph's listener and presets before it
                        // is shown.
                        SourceSelector.setMode("Add");
                        SourceSelector.setActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                SourceSelector.setVisible(false);
                                // Only Add creates a line; Cancel and Delete just hide the
                                // selector.
                                if (ae.getActionCommand().equals("Add")) {
                                    // Get new cell and node index information.
                                    CellIndex = SourceSelector.getCellIndex();
                                    NodeIndex = SourceSelector.getNodeIndex();
                                    Color lineColor = SourceSelector.getLineColor();
                                    // Here the cell index and node name are joined by a dot, for
                                    // example Cell3.A, unlike the quick-graph labels.
                                    String lineLabel = "Cell" + Integer.toString(CellIndex)
                                            + "." + TheModel.getNetwork().getNode(NodeIndex).getName();
                                    addDataPointer(CellIndex, NodeIndex, lineColor, lineLabel);
                                    buildGraph();
                                    validate();
                                    repaint();
                                }
                            }
                        });
                        SourceSelector.setCellIndex(CellIndex);
                        SourceSelector.setNodeIndex(NodeIndex);
                        // A new line starts black unless a color is picked.
                        SourceSelector.setLineColor(Color.black);
                        SourceSelector.setLocation(newGraphButton.getLocationOnScreen());
                        SourceSelector.pack();
                        SourceSelector.setVisible(true);
                    }
                });
                p.add(newGraphButton);
                JButton changeGraphButton = new JButton("Chg");
                changeGraphButton.setMaximumSize(d);
                changeGraphButton.setMinimumSize(d);
                changeGraphButton.setPreferredSize(d);
                changeGraphButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // The chooser lists this graph's labels with color swatches and reports
                        // the picked index as the event's ID.
                        LChooser = new LineGraphChooser(Labels, Colors,
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                        // Read before dispose, because getLocationOnScreen throws
                                        // once the window is no longer showing; the selector opens
                                        // at the same spot.
                                        Point lChooserLocation = LChooser.getLocationOnScreen();
                                        LChooser.dispose();
                                        // The ID is -1 when the list selection was cleared, and
                                        // then nothing opens.
                                        SelectedLine = ae.getID();
                                        repaint();
                                        if ((SelectedLine >= 0)
                                                && (ae.getActionCommand().equals("Selected"))) {
                                            SourceSelector.setMode("Change");
                                            SourceSelector.setActionListener(new ActionListener() {
                                                public void actionPerformed(ActionEvent ae) {
                                                    SourceSelector.setVisible(false);
                                                    if (ae.getActionCommand().equals("Change")) {
                                                        CellIndex = SourceSelector.getCellIndex();
                                                        NodeIndex = SourceSelector.getNodeIndex();
                                                        Color lineColor = SourceSelector.getLineColor();
                                                        // The selector has no control that edits its label,
                                                        // so this returns the label preset just before the
                                                        // selector was shown.
                                                        String lineLabel = SourceSelector.getLineLabel();
                                                        DataPointer p = new DataPointer(CellIndex,
                                                                NodeIndex);
                                                        // Replaces the line in place, so its position in
                                                        // every parallel list stays the same; buildGraph
                                                        // then recomputes all y arrays.
                                                        DataPointers.set(SelectedLine, p);
                                                        Colors.set(SelectedLine, lineColor);
                                                        Labels.set(SelectedLine, lineLabel);
                                                        buildGraph();
                                                    } else if (ae.getActionCommand().equals("Delete")) {
                                                        // removeDataPointer also drops the line's y arrays,
                                                        // so no rebuild is needed.
                                                        removeDataPointer(SelectedLine);
                                                    }
                                                    SelectedLine = -1;
                                                    validate();
                                                    repaint();
                                                }
                                            });
                                            // Presets the selector with the chosen line's cell,
                                            // node, color and label.
                                            DataPointer p = (DataPointer) DataPointers.get(SelectedLine);
                                            SourceSelector.setCellIndex(p.Cell);
                                            SourceSelector.setNodeIndex(p.Node);
                                            SourceSelector.setLineColor((Color) Colors.get(SelectedLine));
                                            SourceSelector.setLineLabel((String) Labels.get(SelectedLine));
                                            SourceSelector.setLocation(lChooserLocation);
                                            SourceSelector.pack();
                                            SourceSelector.setVisible(true);
                                        }
                                    }
                                });
                        LChooser.setLocation(changeGraphButton.getLocationOnScreen());
                        LChooser.setVisible(true);
                    }
                });
                p.add(changeGraphButton);
                JButton deleteGraphButton = new JButton("Del");
                deleteGraphButton.setMaximumSize(d);
                deleteGraphButton.setMinimumSize(d);
                deleteGraphButton.setPreferredSize(d);
                deleteGraphButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // Picking a line deletes it at once, without opening the selector.
                        LChooser = new LineGraphChooser(Labels, Colors,
                                new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                        LChooser.dispose();
                                        SelectedLine = ae.getID();
                                        repaint();
                                        if ((SelectedLine >= 0)
                                                && (ae.getActionCommand().equals("Selected"))) {
                                            removeDataPointer(SelectedLine);
                                            SelectedLine = -1;
                                            repaint();
                                        }
                                    }
                                });
                        LChooser.setLocation(deleteGraphButton.getLocationOnScreen());
                        LChooser.setVisible(true);
                    }
                });
                p.add(deleteGraphButton);
                /**
                 * Options button.
                 */
                JButton optionsGraphButton = new JButton("Opt");
                optionsGraphButton.setMaximumSize(d);
                optionsGraphButton.setMinimumSize(d);
                optionsGraphButton.setPreferredSize(d);
                optionsGraphButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // This graph is the listener, so grid, legend, range and Y scale apply to
                        // it alone. X scale goes through setXScale to the shared GlobalXScale and
                        // rebuilds every graph, and Fit refits all graphs.
                        OptionsPanel opt = new OptionsPanel(SaveThis, ShowGrid, GridSpacing,
                                LegendEnabled, ShowRange, GlobalXScale, YScale);
                        opt.setLocation(((JButton) ae.getSource()).getLocationOnScreen());
                    }
                });
                p.add(optionsGraphButton);

                JButton clearButton = new JButton("Clr");
                clearButton.setMaximumSize(d);
                clearButton.setMinimumSize(d);
                clearButton.setPreferredSize(d);
                clearButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        // Replaces the per-line lists with empty ones. XPaintArrays is kept and
                        // YPaintArrays gets one empty list per set, so paint and the legend still
                        // index by set but find no lines.
                        Colors = new ArrayList();
                        DataPointers = new ArrayList();
                        Labels = new ArrayList();
                        LegendAreas = new ArrayList();
                        YPaintArrays = new ArrayList();
                        for (int s = 0; s < DataSets.size(); s++) {
                            YPaintArrays.add(new ArrayList());
                        }
                        repaint();
                    }
                });
                p.add(clearButton);
                filler = new JPanel();
                filler.setOpaque(false);
                filler.setMaximumSize(new Dimension(10, 1200));
                filler.setMinimumSize(new Dimension(10, 1));
                filler.setPreferredSize(new Dimension(10, 30));
                filler.setSize(10, 30);
                p.add(filler);
                add(p);
            }
            add(ThePaintPanel);
        }

        public void reinit() {
            // removeAll also detaches ThePaintPanel; init adds the same instance back, so its size
            // and mouse listener survive.
            removeAll();
            init();
            repaint();
        }

        public void addDataPointer(int cellIndex, int nodeIndex, Color color, String label) {
            // Adds the line to the parallel lists only; the caller must call buildGraph before the
            // line is drawn. The empty legend rectangle matches no click until the legend is first
            // painted.
            DataPointer p = new DataPointer(cellIndex, nodeIndex);
            DataPointers.add(p);
            Colors.add(color);
            Labels.add(label);
            LegendAreas.add(new Rectangle(0, 0, 0, 0));
        }

        /**
         * Rebuild the scaled paint arrays for all data sets and resize the
         * paint panel to fit.
         */
        public void buildGraph() {
            // For each filed set s, builds one scaled y array per line and one scaled x array of
            // the set's times, both stored at index s.
            XPaintArrays.clear();
            YPaintArrays.clear();
            int MaxX = 0;
            for (int s = 0; s < DataSets.size(); s++) {
                ArrayList yArrays = new ArrayList();
                for (int i = 0; i < DataPointers.size(); i++) {
                    yArrays.add(scaleY(getDataArray(s, (DataPointer) DataPointers.get(i))));
                }
                YPaintArrays.add(yArrays);
                int[] scaledXArray = scaleX(getTimeArray(s));
                XPaintArrays.add(scaledXArray);
                // The width comes from the last scaled time of each set, taking the widest. For
                // example, last times of 100 and 80 at X scale 2 give 200 pixels.
                MaxX = Math.max(MaxX, scaledXArray[scaledXArray.length - 1]);
            }
            /**
             * Resize graph panel to keep it visible.
             */
            Dimension d = new Dimension(MaxX, TOP_SPACE + (int) YScale + LegendHeight);
            ThePaintPanel.setSize(d);
            ThePaintPanel.setPreferredSize(d);
            ThePaintPanel.setMinimumSize(d);
            ThePaintPanel.repaint();
        }

        /**
         * Determine whether a curve or legend item has been clicked close to.
         * @param p The location that was clicked.
         * @return The line (index into various clutches of arrays) or legend item that was clicked.
         */
        public int findLine(Point p) {
            /**
             * Using array XPaintArrays(TimeGraph.this.DataSetIndex) as yardstick.
             */
            int index = -1;
            // The currently selected data set's x array serves as the yardstick for every line.
            // Before a run has finished, or before this graph is built, no line is found.
            if (TimeGraph.this.DataSetIndex < 0 || TimeGraph.this.DataSetIndex >= XPaintArrays.size()) {
                return index;
            }
            // The x positions of the selected set locate the time index that is then used for
            // every line.
            int[] xScaleArray = (int[]) XPaintArrays.get(TimeGraph.this.DataSetIndex);
            /**
             * Test whether the click was in the legend.
             */
            int x;
            int y;
            // Clicks below the bottom of the value range (y above 110 with the defaults) are
            // tested against the legend rectangles recorded by the last paint.
            if (p.y > YScale + TOP_SPACE) {
                for (int i = 0; i < LegendAreas.size(); i++) {
                    if (((Rectangle) LegendAreas.get(i)).contains(p)) {
                        return i;
                    }
                }
                return index;
            }
            /**
             * Try mapping click x index to an index in the first paint array.
             */
            int scaledX;
            // First guess by proportion. For example, 50 time points on a 500-pixel-wide panel and
            // a click at x = 123 give index 12; the loop then moves to the nearest point.
            x = (p.x * xScaleArray.length) / ThePaintPanel.getWidth();
            /**
             * Search backwards and forwards from array index to find nearest index
             * in time array.
             */
            for (;;) {
                scaledX = xScaleArray[x];
                if (scaledX == p.x) {
                    /**
                     * Got it !!!
                     */
                    break;
                } else {
                    if (scaledX > p.x) {
                        // Walks left until the point is at or to the left of the click, then
                        // compares it with its right neighbour.
                        while (scaledX > p.x) {
                            x--;
                            scaledX = xScaleArray[x];
                        }
                        /**
                         * Went 1 too far.  Find whether next or last is closest.
                         */
                        if ((xScaleArray[x + 1] - p.x) < (p.x - scaledX)) {
                            x++;
                        }
                        break;
                    } else {
                        if (scaledX < p.x) {
                            // Walks right until the scaled x reaches the click or the last point.
                            while (scaledX < p.x && x < xScaleArray.length - 1) {
                                x++;
                                scaledX = xScaleArray[x];
                            }
                            /**
                             * Went 1 too far.  Find whether next or last is closest.
                             */
                            if ((p.x - xScaleArray[x - 1]) < (scaledX - p.x)) {
                                x--;
                            }
                            break;
                        }
                    }
                }
            }
            /**
             * Found corresponding index in yardstick array, now find the nearest
             * line in the y-arrays of the current data set.
             */
            ArrayList yPaintArrays = (ArrayList) YPaintArrays.get(TimeGraph.this.DataSetIndex);
            // The first candidate must be closer than the click's distance to y = 0, and each
            // later one must beat the best so far. For example, a click at y = 60 with lines at 55
            // and 90 picks the first, 5 pixels away.
            y = 0;
            for (int i = 0; i < yPaintArrays.size(); i++) {
                int[] v = (int[]) yPaintArrays.get(i);
                if (Math.abs(v[x] - p.y) < Math.abs(y - p.y)) {
                    y = v[x];
                    index = i;
                }
            }
            // The best line is rejected if it lies more than RejectLimit pixels away; 5 passes the
            // default of 10.
            if (Math.abs(y - p.y) > RejectLimit) {
                index = -1;
            }
            return index;
        }

        /**
         * Provided the interface, so that we can find the TopLeft control panel
         * width for auto-resize use.
         * @return Width of the control panel at the left of the plotting panel.
         */
        public int getControlPanelWidth() {
            // The paint panel's left edge inside this graph: the 1-pixel border inset plus both
            // button columns, or only the inset in simple display.
            return ThePaintPanel.getLocation().x;
        }

        public void removeDataPointer(int index) {
            // Removes the line from every parallel list and from each set's y arrays, so drawing
            // stays aligned without a rebuild; YPaintArrays must have an entry for every filed
            // set.
            Colors.remove(index);
            DataPointers.remove(index);
            Labels.remove(index);
            LegendAreas.remove(index);
            for (int s = 0; s < DataSets.size(); s++) {
                ArrayList yArrays = (ArrayList) YPaintArrays.get(s);
                yArrays.remove(index);
            }
        }

        public int[] scaleX(float[] dataArray) {
            int[] scaledArray = new int[dataArray.length];
            for (int i = 0; i < dataArray.length; i++) {
                // Truncates toward zero; for example, time 12.7 at scale 3 gives 38.
                scaledArray[i] = (int) (dataArray[i] * GlobalXScale);
            }
            return scaledArray;
        }

        public int[] scaleY(float[] dataArray) {
            int[] scaledArray = new int[dataArray.length];
            for (int i = 0; i < dataArray.length; i++) {
                // Flips and offsets the value so that 0 lands at YScale + TOP_SPACE and 1 at
                // TOP_SPACE. With the defaults, 0 gives 110, 1 gives 10 and 0.25 gives 85. Values
                // outside 0 to 1 fall outside the range lines.
                scaledArray[i] = (int) (YScale - (dataArray[i] * YScale) + TOP_SPACE);
            }
            return scaledArray;
        }

        public void setGridOn(boolean b) {
            ShowGrid = b;
            repaint();
        }

        public void setGridSpacing(int spacing) {
            GridSpacing = spacing;
            repaint();
        }

        public void setLegendOn(boolean b) {
            LegendEnabled = b;
            repaint();
        }

        public void setRangeOn(boolean b) {
            ShowRange = b;
            repaint();
        }

        public void setXScale(float xScale) {
            // Writes the window-wide value and rebuilds every graph, not only this one.
            GlobalXScale = xScale;
            buildAll();
            repaint();
        }

        public void setYScale(float yScale) {
            // Only this graph is rebuilt.
            YScale = yScale;
            buildGraph();
            repaint();
        }


        /**
         * Plotting surface. It draws grid or range lines, the curves of the selected and held
         * sets, and the legend, and it turns a click on a line into a Change dialog.
         */
        private class GraphPaintPanel extends JPanel {
            public GraphPaintPanel() {
                setBackground(Color.white);
                setOpaque(true);
                addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent me) {
                        // Check click location.
                        SelectedLine = findLine(me.getPoint());
                        GraphPaintPanel.this.repaint();
                        if (SelectedLine >= 0) {
                            SourceSelector.setMode("Change");
                            SourceSelector.setActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                    SourceSelector.setVisible(false);
                                    if (ae.getActionCommand().equals("Change")) {
                                        CellIndex = SourceSelector.getCellIndex();
                                        NodeIndex = SourceSelector.getNodeIndex();
                                        Color lineColor = SourceSelector.getLineColor();
                                        String lineLabel = SourceSelector.getLineLabel();
                                        DataPointer p = new DataPointer(CellIndex, NodeIndex);
                                        DataPointers.set(SelectedLine, p);
                                        Colors.set(SelectedLine, lineColor);
                                        Labels.set(SelectedLine, lineLabel);
                                        buildGraph();
                                    } else if (ae.getActionCommand().equals("Delete")) {
                                        removeDataPointer(SelectedLine);
                                    }
                                    SelectedLine = -1;
                                    // Revalidates the whole stack of graphs, since a change can
                                    // alter this graph's size.
                                    GraphsPanel.validate();
                                    GraphsPanel.repaint();
                                }
                            });
                            DataPointer p = (DataPointer) DataPointers.get(SelectedLine);
                            SourceSelector.setCellIndex(p.Cell);
                            SourceSelector.setNodeIndex(p.Node);
                            SourceSelector.setLineColor((Color) Colors.get(SelectedLine));
                            SourceSelector.setLineLabel((String) Labels.get(SelectedLine));
                            // Converts the click point to screen coordinates so the selector opens
                            // where the user clicked.
                            Point clickLocation = me.getPoint();
                            Point q = GraphPaintPanel.this.getLocationOnScreen();
                            clickLocation.translate(q.x, q.y);
                            SourceSelector.setLocation(clickLocation);
                            SourceSelector.pack();
                            SourceSelector.setVisible(true);
                        }
                    }
                });
                // Allow space for 200 time points.
                Dimension d = new Dimension((int) GlobalXScale * 200, (int) YScale + LegendHeight);
                setSize(d);
                setPreferredSize(d);
                setMinimumSize(d);
            }

            /**
             * Repaint this panel and all it's children.
             * @param graphics The graphics context to paint on.
             */
            public void paint(Graphics graphics) {
                // The grid takes precedence: range lines are drawn only when the grid is off.
                super.paint(graphics);
                Graphics2D g = (Graphics2D) graphics;
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                if (ShowGrid) {
                    graphics.setColor(GridColor);
                    // Vertical lines every GridSpacing pixels across the width and horizontal ones
                    // down to the bottom of the value range. For example, spacing 10 with the
                    // defaults gives rows at 0, 10 and so on up to 110.
                    for (int i = 0; i < this.getWidth(); i += GridSpacing) {
                        graphics.drawLine(i, 0, i, (int) YScale + TOP_SPACE);
                    }
                    for (int i = 0; i <= (int) YScale + TOP_SPACE; i += GridSpacing) {
                        graphics.drawLine(0, i, this.getWidth(), i);
                    }
                } else if (ShowRange) {
                    graphics.setColor(GridColor);
                    graphics.drawLine(0, TOP_SPACE, this.getWidth(), TOP_SPACE);
                    graphics.drawLine(0, (int) YScale + TOP_SPACE, this.getWidth(), (int) YScale
                            + TOP_SPACE);
                }
                /**
                 * Paint data curves.
                 */
                if (XPaintArrays.size() > 0) {
                    // A set is drawn if it is held or selected; DataSetHoldArray must have an
                    // entry for every filed set.
                    for (int s = 0; s < DataSets.size(); s++) {
                        if (((Boolean) DataSetHoldArray.get(s)).booleanValue()
                                || (s == DataSetIndex)) {
                            int[] dataX = (int[]) XPaintArrays.get(s);
                            ArrayList yPaintArrays = (ArrayList) YPaintArrays.get(s);
                            for (int i = 0; i < yPaintArrays.size(); i++) {
                                g.setColor((Color) Colors.get(i));
                                int[] dataY = (int[]) yPaintArrays.get(i);
                                // Only the selected line in the selected set is drawn bold; held
                                // sets use thin lines in the same colors.
                                if ((s == DataSetIndex) && (i == SelectedLine)) {
                                    g.setStroke(new BasicStroke(2));
                                } else {
                                    g.setStroke(new BasicStroke(1));
                                }
                                g.drawPolyline(dataX, dataY, dataX.length);
                            }
                        }
                    }
                }
                /**
                 * Paint legend.
                 */
                if ((DataSets.size() > 0) && LegendEnabled) {
                    g.setStroke(new BasicStroke(1));
                    FontMetrics fm = graphics.getFontMetrics();
                    int x = 4;
                    int xl = x;
                    // The baseline sits 20 pixels under the range, at 130 with the defaults.
                    int y = (int) YScale + TOP_SPACE + 20;
                    for (int i = 0;
                            i < ((ArrayList) YPaintArrays.get(DataSetIndex)).size();
                            i++) {
                        // Each entry is a 12-pixel swatch, then the label 2 pixels after it, then
                        // a 4-pixel gap. For example, a 40-pixel label starting at x = 4 puts its
                        // text at 18 and the next entry at 62, and records (4, y - 12, 58, 12) as
                        // the clickable area.
                        g.setColor((Color) Colors.get(i));
                        g.fillRect(x, y - 12, 12, 12);
                        g.setColor(Color.black);
                        g.drawRect(x, y - 12, 12, 12);
                        x += 14;
                        String s = (String) Labels.get(i);
                        graphics.drawString(s, x, y);
                        Rectangle2D r = fm.getStringBounds(s, graphics);
                        x += (r.getWidth() + 4);
                        // The areas are refreshed on every paint, so findLine tests against where
                        // the legend was last drawn.
                        LegendAreas.set(i, new Rectangle(xl, y - 12, x - xl, 12));
                        xl = x;
                    }
                }
            }
        }
    }

    /**
     * Used to identify nodes.
     */
    private class DataPointer {
        /**
         * Cell and node index of one plotted line; getDataArray reads them to pick the series.
         */
        public int Cell = 0;
        public int Node = 0;

        public DataPointer() {
        }

        public DataPointer(int cell, int node) {
            Cell = cell;
            Node = node;
        }
    }

    /**
     * Used to select from various lines for interesting options.
     */
    private class LineGraphChooser extends JFrame {
        /**
         * Colors and Names are assigned the caller's lists directly, so the renderer reads the
         * graph's own entries by list index.
         */
        private ArrayList Colors;
        private ActionListener Listener;
        private ArrayList Names;
        private LineGraphChooser SaveThis = this;

        public LineGraphChooser(ArrayList names, ArrayList colors, ActionListener listener) {
            super("Line Graphs");
            setResizable(false);
            Listener = listener;
            Colors = colors;
            Names = names;
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            // JList takes its data as an array or a Vector.
            Vector vList = new Vector(names);
            final JList graphList = new JList(vList);
            graphList.setCellRenderer(new LineGraphChooserCellRenderer());
            // The first selection change reports the index as the event's ID with command
            // Selected, then closes the window.
            graphList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    int index = graphList.getSelectedIndex();
                    Listener.actionPerformed(new ActionEvent(SaveThis, index, "Selected"));
                    dispose();
                }
            });
            JScrollPane scrollPane = new JScrollPane(graphList);
            mainPanel.add(scrollPane);
            setContentPane(mainPanel);
            // Losing focus closes the window without calling the listener, so nothing changes.
            addWindowFocusListener(new WindowAdapter() {
                public void windowLostFocus(WindowEvent we) {
                    dispose();
                }
            });
            setSize(200, 200);
            setVisible(true);
        }

        /**
         * Renders each row as the line's label with a 14-pixel color swatch drawn into a new
         * image; isSelected is not used, so a selected row looks like the others.
         */
        private class LineGraphChooserCellRenderer extends JLabel implements ListCellRenderer {
            public LineGraphChooserCellRenderer() {
                setOpaque(true);
                setBackground(Color.white);
            }

            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                setText((String) Names.get(index));
                BufferedImage colorSwatchImage = new BufferedImage(14, 14,
                        BufferedImage.TYPE_INT_RGB);
                Graphics g = colorSwatchImage.getGraphics();
                g.setColor((Color) Colors.get(index));
                g.fillRect(0, 0, 14, 14);
                g.setColor(Color.black);
                // 13 keeps the outline inside the 14-pixel image.
                g.drawRect(0, 0, 13, 13);
                ImageIcon colorSwatch = new ImageIcon(colorSwatchImage);
                setIcon(colorSwatch);
                return this;
            }
        }
    }

    /**
     * Used for selecting a new node or cell as a source of data for graphs.
     */
    private class GraphSourceSelector extends JFrame {
        /**
         * Cell chosen by clicking the outline panel; -1 when the click missed every cell.
         */
        private int CellIndex = -1;
        private JPanel ColorSwatch;
        private Color LineColor = Color.black;
        private String LineLabel = "";
        private ActionListener Listener;
        private JButton ModeButton;
        private int NodeIndex = -1;
        private JComboBox NodeSelectionBox;
        private JFrame SaveThis = this;
        /**
         * Set while the modal color dialog is open, because that dialog takes focus and would
         * otherwise trigger the cancel-on-focus-loss handler below.
         */
        private boolean SquelchCloseOnFocusLost = false;
        private CellPaintPanel TheCellPaintPanel;

        public GraphSourceSelector() {
            super("Graph Source");
            setResizable(false);
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            setContentPane(mainPanel);
            TheCellPaintPanel = new CellPaintPanel();
            mainPanel.add(TheCellPaintPanel);
            NodeSelectionBox = new JComboBox();
            for (int i = 0; i < TheModel.getNetwork().getNumNodes(); i++) {
                NodeTemplate node = TheModel.getNetwork().getNode(i);
                NodeSelectionBox.addItem(node.getName());
                if (node.getNodeNum() == NodeIndex) {
                    NodeSelectionBox.setSelectedIndex(i);
                }
            }
            // The combo index is used as the node index, matching the network's getNode order.
            NodeSelectionBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    NodeIndex = NodeSelectionBox.getSelectedIndex();
                    repaint();
                }
            });
            mainPanel.add(NodeSelectionBox);
            JPanel colorControl = new JPanel();
            colorControl.setLayout(new BoxLayout(colorControl, BoxLayout.X_AXIS));
            JButton colorSelect = new JButton("Color");
            colorSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    SquelchCloseOnFocusLost = true;
                    setLineColor(JColorChooser.showDialog(SaveThis, "Select Line Color", LineColor));
                    SquelchCloseOnFocusLost = false;
                }
            });
            colorControl.add(colorSelect);
            ColorSwatch = new JPanel();
            ColorSwatch.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            ColorSwatch.setOpaque(true);
            ColorSwatch.setBackground(Color.black);
            colorControl.add(ColorSwatch);
            mainPanel.add(colorControl);
            JPanel control = new JPanel();
            control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
            ModeButton = new JButton("Add");
            ModeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Sends the button's current text, Add or Change, as the command that the
                    // installed listener compares.
                    Listener.actionPerformed(new ActionEvent(this, 0, ModeButton.getText()));
                }
            });
            control.add(ModeButton);
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Listener.actionPerformed(new ActionEvent(this, 0, "Cancel"));
                }
            });
            control.add(cancelButton);
            JButton deleteButton = new JButton("Delete");
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Listener.actionPerformed(new ActionEvent(this, 0, "Delete"));
                }
            });
            control.add(deleteButton);
            mainPanel.add(control);
            // Losing focus counts as Cancel and hides the window.
            addWindowFocusListener(new WindowAdapter() {
                public void windowLostFocus(WindowEvent we) {
                    if (!SquelchCloseOnFocusLost) {
                        Listener.actionPerformed(new ActionEvent(this, 0, "Cancel"));
                        setVisible(false);
                    }
                }
            });
            pack();
            // Starts hidden; openers show it after presetting its fields.
            setVisible(false);
        }

        public int getCellIndex() {
            return CellIndex;
        }

        public Color getLineColor() {
            return LineColor;
        }

        public String getLineLabel() {
            return LineLabel;
        }

        public int getNodeIndex() {
            return NodeIndex;
        }

        public void setActionListener(ActionListener listener) {
            Listener = listener;
        }

        public void setMode(String mode) {
            ModeButton.setText(mode);
        }

        public void setCellIndex(int index) {
            CellIndex = index;
        }

        public void setLineColor(Color color) {
            LineColor = color;
            ColorSwatch.setBackground(color);
        }

        public void setLineLabel(String label) {
            LineLabel = label;
        }

        public void setNodeIndex(int index) {
            NodeIndex = index;
            NodeSelectionBox.setSelectedIndex(NodeIndex);
        }


        /**
         * Outline panel of the selector. A click sets CellIndex, and the chosen cell is drawn
         * filled while the others are outlined.
         */
        private class CellPaintPanel extends JPanel {
            public CellPaintPanel() {
                setBackground(Color.lightGray);
                setMaximumSize(CellPaintPanelDimension);
                setMinimumSize(CellPaintPanelDimension);
                setPreferredSize(CellPaintPanelDimension);
                setSize(CellPaintPanelDimension);
                addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent me) {
                        CellIndex = findCellAt(me.getPoint());
                        CellPaintPanel.this.repaint();
                    }
                });
            }

            public void paint(Graphics g0) {
                super.paint(g0);
                Graphics2D g = (Graphics2D) g0;
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = 0; i < CellShapeArray.length; i++) {
                    if (CellIndex == i) {
                        g.fill(CellShapeArray[i]);
                    } else {
                        g.draw(CellShapeArray[i]);
                    }
                }
            }
        }
    }

    /**
     * Graph options.
     */
    private class OptionsPanel extends JFrame {
        /**
         * The listener is either the TimeGraph, for all graphs, or a single GraphPanel. Toggles
         * apply at once; text fields apply when Enter is pressed.
         */
        private JToggleButton GridButton;
        private JTextField GridSpacingField;
        private JToggleButton LegendButton;
        private OptionsPanelInterface Listener;
        private JToggleButton RangeButton;
        private JButton FitButton;
        private JTextField XScaleField;
        private JTextField YScaleField;

        public OptionsPanel(OptionsPanelInterface listener, boolean gridOn, int gridSpacing,
                boolean legendOn, boolean rangeOn, float xScale, float yScale) {
            super("Options");
            setResizable(false);

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

            Listener = listener;
            JPanel p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            GridButton = new JToggleButton("Grid On");
            GridButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Listener.setGridOn(((JToggleButton) e.getSource()).isSelected());
                }
            });
            p.add(GridButton);
            // setSelected fires no action event, so setting the initial state causes no callback.
            GridButton.setSelected(gridOn);
            RangeButton = new JToggleButton("Range Lines On");
            RangeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Listener.setRangeOn(((JToggleButton) e.getSource()).isSelected());
                }
            });
            p.add(RangeButton);
            RangeButton.setSelected(rangeOn);
            LegendButton = new JToggleButton("Legend On");
            LegendButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Listener.setLegendOn(((JToggleButton) e.getSource()).isSelected());
                }
            });
            p.add(LegendButton);
            LegendButton.setSelected(legendOn);
            FitButton = new JButton("Fit to Window");
            FitButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Refits all graphs of the window, whichever listener was given.
                    reSizeGraphs();
                }
            });
            p.add(FitButton);
            mainPanel.add(p);
            Dimension d = new Dimension(120, 16);
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            JLabel l = new JLabel("Grid Spacing");
            l.setPreferredSize(d);
            l.setMaximumSize(d);
            l.setMinimumSize(d);
            p.add(l);
            GridSpacingField = new JTextField();
            GridSpacingField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Non-numeric input is dropped and the old value is kept.
                        Listener.setGridSpacing(Integer.parseInt(((JTextField) ae.getSource()).getText()));
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
            });
            p.add(GridSpacingField);
            GridSpacingField.setText(Integer.toString(gridSpacing));
            mainPanel.add(p);
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            l = new JLabel("X Scale");
            l.setPreferredSize(d);
            l.setMaximumSize(d);
            l.setMinimumSize(d);
            p.add(l);
            XScaleField = new JTextField();
            XScaleField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        Listener.setXScale(Float.parseFloat(((JTextField) ae.getSource()).getText()));
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
            });
            p.add(XScaleField);
            XScaleField.setText(Float.toString(xScale));
            mainPanel.add(p);
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            l = new JLabel("Y Scale");
            l.setPreferredSize(d);
            l.setMaximumSize(d);
            l.setMinimumSize(d);
            p.add(l);
            YScaleField = new JTextField();
            YScaleField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        Listener.setYScale(Float.parseFloat(((JTextField) ae.getSource()).getText()));
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
            });
            p.add(YScaleField);
            YScaleField.setText(Float.toString(yScale));
            mainPanel.add(p);
            setContentPane(mainPanel);
            // The panel closes when it loses focus, and text not confirmed with Enter is not
            // applied.
            addWindowFocusListener(new WindowAdapter() {
                public void windowLostFocus(WindowEvent we) {
                    OptionsPanel.this.dispose();
                }
            });
            pack();
            setVisible(true);
        }
    }

    /**
     * Selects multiple cells and nodes, and number and layout of graphs.
     */
    private class GraphWizard extends JFrame {
        private JRadioButton AllOnOneButton;
        private JRadioButton AutoColorsButton;
        /**
         * Selection flags indexed by cell and node. Clicks toggle them, the select-all buttons set
         * them, and buildGraphs reads them.
         */
        private boolean[] CellSelectionArray;
        private JRadioButton ClearGraphsButton;
        private JRadioButton DefaultNodeColorsButton;
        private JRadioButton OneCellPerGraphButton;
        private JRadioButton OneNodePerGraphButton;
        private boolean[] NodeSelectionArray;
        private CellPaintPanel TheCellPaintPanel;
        private MultipleNodeSelectionPanel TheNodeSelectionPanel;

        public GraphWizard() {
            super("Graph Wizard");
            setResizable(false);
            CellSelectionArray = new boolean[NumberOfCells];
            for (int i = 0; i < NumberOfCells; i++) {
                CellSelectionArray[i] = false;
            }
            NodeSelectionArray = new boolean[NumberOfNodes];
            for (int i = 0; i < NumberOfNodes; i++) {
                NodeSelectionArray[i] = false;
            }
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            setContentPane(mainPanel);
            JLabel label = new JLabel("Select cell(s)");
            mainPanel.add(label);
            TheCellPaintPanel = new CellPaintPanel();
            mainPanel.add(TheCellPaintPanel);
            JPanel p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            JButton selectAllCells = new JButton("Select all cells");
            selectAllCells.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    for (int i = 0; i < NumberOfCells; i++) {
                        CellSelectionArray[i] = true;
                    }
                    TheCellPaintPanel.repaint();
                }
            });
            p.add(selectAllCells);
            JButton unSelectAllCells = new JButton("De-select all cells");
            unSelectAllCells.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    for (int i = 0; i < NumberOfCells; i++) {
                        CellSelectionArray[i] = false;
                    }
                    TheCellPaintPanel.repaint();
                }
            });
            p.add(unSelectAllCells);
            mainPanel.add(p);
            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            label = new JLabel("Select node(s)");
            mainPanel.add(label);
            TheNodeSelectionPanel = new MultipleNodeSelectionPanel();
            mainPanel.add(TheNodeSelectionPanel);
            JButton selectAllNodes = new JButton("Select all nodes");
            selectAllNodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    for (int i = 0; i < NumberOfNodes; i++) {
                        NodeSelectionArray[i] = true;
                    }
                    TheNodeSelectionPanel.repaint();
                }
            });
            p.add(selectAllNodes);
            JButton unSelectAllNodes = new JButton("De-select all nodes");
            unSelectAllNodes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    for (int i = 0; i < NumberOfNodes; i++) {
                        NodeSelectionArray[i] = false;
                    }
                    TheNodeSelectionPanel.repaint();
                }
            });
            p.add(unSelectAllNodes);
            mainPanel.add(p);
            label = new JLabel("Select Layout");
            mainPanel.add(label);
            // Not in a button group, so it works as a plain on/off toggle.
            ClearGraphsButton = new JRadioButton("Clear graphs first");
            mainPanel.add(ClearGraphsButton);
            JPanel layoutPanel = new JPanel();
            layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));
            AllOnOneButton = new JRadioButton("All on one graph");
            layoutPanel.add(AllOnOneButton);
            OneCellPerGraphButton = new JRadioButton("One cell per graph");
            layoutPanel.add(OneCellPerGraphButton);
            OneNodePerGraphButton = new JRadioButton("One node per graph");
            layoutPanel.add(OneNodePerGraphButton);
            // Grouped so that one layout is chosen at a time; All on one graph is preselected.
            ButtonGroup layoutGroup = new ButtonGroup();
            layoutGroup.add(AllOnOneButton);
            layoutGroup.add(OneCellPerGraphButton);
            layoutGroup.add(OneNodePerGraphButton);
            mainPanel.add(layoutPanel);
            JPanel colorPanel = new JPanel();
            colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
            DefaultNodeColorsButton = new JRadioButton("Use default node colors");
            colorPanel.add(DefaultNodeColorsButton);
            AutoColorsButton = new JRadioButton("Auto-generate colors");
            colorPanel.add(AutoColorsButton);
            ButtonGroup colorGroup = new ButtonGroup();
            colorGroup.add(DefaultNodeColorsButton);
            colorGroup.add(AutoColorsButton);
            mainPanel.add(colorPanel);
            AllOnOneButton.setSelected(true);
            DefaultNodeColorsButton.setSelected(true);
            JButton buildButton = new JButton("Build Graph(s)");
            buildButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    buildGraphs();
                }
            });
            mainPanel.add(buildButton);
            pack();
            setVisible(true);
        }

        /**
         * Build the graphs for the selected cells and nodes in the chosen
         * layout and color scheme.
         */
        private void buildGraphs() {
            // Existing graphs are removed only when asked; new graphs are always appended.
            if (ClearGraphsButton.isSelected()) {
                GraphsPanel.removeAll();
            }
            if (AllOnOneButton.isSelected()) {
                GraphPanel graph = new GraphPanel();
                GraphsPanel.add(graph);
                int selectedCellCount = 0;
                for (int k = 0; k < NumberOfCells; k++) {
                    if (CellSelectionArray[k]) {
                        selectedCellCount++;
                    }
                }
                int selectedNodeCount = 0;
                for (int k = 0; k < NumberOfNodes; k++) {
                    if (NodeSelectionArray[k]) {
                        selectedNodeCount++;
                    }
                }
                // One color per selected cell and node pair, used in cell-major order; for
                // example, 2 cells and 3 nodes give 6 colors.
                int n = selectedCellCount * selectedNodeCount;
                Color[] colors = new Color[n];
                if (!AutoColorsButton.isSelected()) {
                    /**
                     * Null entries fall back to the node's own color below.
                     */
                    for (int k = 0; k < n; k++) {
                        colors[k] = null;
                    }
                } else {
                    colors = pseudoColors(n);
                }
                n = 0;
                for (int i = 0; i < NumberOfCells; i++) {
                    if (CellSelectionArray[i]) {
                        for (int j = 0; j < NumberOfNodes; j++) {
                            if (NodeSelectionArray[j]) {
                                Color c = colors[n++];
                                if (c == null) {
                                    c = TheModel.getNetwork().getNode(j).getColor();
                                }
                                graph.addDataPointer(i, j, c,
                                        "Cell" + Integer.toString(i)
                                        + TheModel.getNetwork().getNode(j).getName());
                            }
                        }
                    }
                    // Runs after each selected cell's lines are added; the last run covers every
                    // line.
                    graph.buildGraph();
                }
            }
            if (OneCellPerGraphButton.isSelected()) {
                for (int i = 0; i < NumberOfCells; i++) {
                    if (CellSelectionArray[i]) {
                        GraphPanel graph = new GraphPanel();
                        GraphsPanel.add(graph);
                        int n = 0;
                        for (int k = 0; k < NumberOfNodes; k++) {
                            if (NodeSelectionArray[k]) {
                                n++;
                            }
                        }
                        // One color per selected node, restarting for each cell's graph.
                        Color[] colors = new Color[n];
                        if (!AutoColorsButton.isSelected()) {
                            /**
                             * Null entries fall back to the node's own color below.
                             */
                            for (int k = 0; k < n; k++) {
                                colors[k] = null;
                            }
                        } else {
                            colors = pseudoColors(n);
                        }
                        n = 0;
                        for (int j = 0; j < NumberOfNodes; j++) {
                            if (NodeSelectionArray[j]) {
                                Color c = colors[n++];
                                if (c == null) {
                                    c = TheModel.getNetwork().getNode(j).getColor();
                                }
                                graph.addDataPointer(i, j, c,
                                        "Cell" + Integer.toString(i)
                                        + TheModel.getNetwork().getNode(j).getName());
                            }
                        }
                        graph.buildGraph();
                    }
                }
            }
            if (OneNodePerGraphButton.isSelected()) {
                for (int j = 0; j < NumberOfNodes; j++) {
                    if (NodeSelectionArray[j]) {
                        GraphPanel graph = new GraphPanel();
                        GraphsPanel.add(graph);
                        int n = 0;
                        for (int k = 0; k < NumberOfCells; k++) {
                            if (CellSelectionArray[k]) {
                                n++;
                            }
                        }
                        Color[] colors = new Color[n];
                        if (!AutoColorsButton.isSelected()) {
                            /**
                             * Every line uses the node's own color.
                             */
                            for (int k = 0; k < n; k++) {
                                // With node colors, every line on this graph shares the node's
                                // color; the ramp instead gives each cell its own color.
                                colors[k] = TheModel.getNetwork().getNode(j).getColor();
                            }
                        } else {
                            colors = pseudoColors(n);
                        }
                        n = 0;
                        for (int i = 0; i < NumberOfCells; i++) {
                            if (CellSelectionArray[i]) {
                                graph.addDataPointer(i, j, colors[n++],
                                        "Cell" + Integer.toString(i)
                                        + TheModel.getNetwork().getNode(j).getName());
                            }
                        }
                        graph.buildGraph();
                    }
                }
            }
            // GraphWizard has no SaveThis field, so this is the enclosing TimeGraph's, and pack
            // refits that window.
            SaveThis.pack();
        }


        /**
         * Wizard outline panel. A click toggles that cell's flag, misses are ignored, and selected
         * cells are drawn filled.
         */
        private class CellPaintPanel extends JPanel {
            public CellPaintPanel() {
                setBackground(Color.lightGray);
                setMaximumSize(CellPaintPanelDimension);
                setMinimumSize(CellPaintPanelDimension);
                setPreferredSize(CellPaintPanelDimension);
                setSize(CellPaintPanelDimension);
                addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent me) {
                        int i = findCellAt(me.getPoint());
                        if (i != -1) {
                            CellSelectionArray[i] = !CellSelectionArray[i];
                        }
                        CellPaintPanel.this.repaint();
                    }
                });
            }

            public void paint(Graphics g0) {
                super.paint(g0);
                Graphics2D g = (Graphics2D) g0;
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = 0; i < CellShapeArray.length; i++) {
                    if (CellSelectionArray[i]) {
                        g.fill(CellShapeArray[i]);
                    } else {
                        g.draw(CellShapeArray[i]);
                    }
                }
            }
        }


        /**
         * The list's own selection only tells which row was clicked; the flags hold the choice,
         * and the renderer colors rows from them.
         */
        private class MultipleNodeSelectionPanel extends JPanel {
            private JList NodeSelectionList;

            public MultipleNodeSelectionPanel() {
                setLayout(new BorderLayout());
                Vector nodes = new Vector();
                for (int i = 0; i < TheModel.getNetwork().getNumNodes(); i++) {
                    NodeTemplate node = TheModel.getNetwork().getNode(i);
                    nodes.add(node.getName());
                }
                NodeSelectionList = new JList(nodes);
                NodeSelectionList.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent me) {
                        // Each click toggles the flag of the row that JList reports as selected.
                        int index = NodeSelectionList.getSelectedIndex();
                        NodeSelectionArray[index] = !NodeSelectionArray[index];
                        NodeSelectionList.validate();
                        NodeSelectionList.repaint();
                    }
                });
                NodeSelectionList.setCellRenderer(new NodeSelectionListCellRenderer());
                JScrollPane scrollPane = new JScrollPane(NodeSelectionList);
                add(scrollPane, BorderLayout.CENTER);
            }

            private class NodeSelectionListCellRenderer extends JLabel implements ListCellRenderer {
                private Color SelectedColor = new Color(204, 204, 255);

                public NodeSelectionListCellRenderer() {
                    setOpaque(true);
                    setBackground(Color.white);
                }

                /**
                 * The background comes from the node flag, not from isSelected.
                 */
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    setText((String) value);
                    if (NodeSelectionArray[index]) {
                        setBackground(SelectedColor);
                    } else {
                        setBackground(Color.white);
                    }
                    return this;
                }
            }
        }
    }
}
