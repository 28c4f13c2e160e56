/*
 * Model parses tokens into a Network of NodeTemplates whose affectors hold indexes into a
 * parameter table. Enhancers are tied to their input nodes only after the whole file is read. Each
 * node's affectors are then flattened into arrays, and the cells are laid out in a grid. run
 * repeatedly calls step, which holds the model's lock, while reset takes the same lock; this lets
 * a reset from another thread land between steps. The time, the cells and the two volatile flags
 * are the state that run, step, stopRun and reset share.
 */
package main;

import java.awt.Color;
import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

import affectors.Affector;
import affectors.DecayAff;
import affectors.EnhancerRegionAff;
import affectors.HillAff;
import albetra.ModelState;
import parameters.Parameter;

/**
 * A model read from a model file: the network, the cells of a grid and the run settings. A run
 * integrates every cell's node values from the current state until the stop time; the cells are
 * independent of each other.
 */
public class Model implements Runnable {
    // side of a cell's square, in model units
    private static final int CELL_SIZE = 6;

    public Network net;
    public Cell[] cells;
    public int numCells = 0;
    /**
     * These defaults hold unless the file has StopTime or TimeStep.
     */
    private float stopTime = 100;
    private float timeStep = 0.1F;
    private double time = 0;
    /**
     * Row i holds node i's affectors in file order and is handed to each Cell.step.
     */
    private Affector[][] nodeAffectors;
    private ModelState modelState;
    /**
     * These flags are volatile so the run loop sees a stop or reset set from another thread.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean running = false;

    // reads the model file; an error names the file and line
    public Model(File file) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            read(new BetterTokenizer(reader, file.getPath()));
        } finally {
            reader.close();
        }
        // The model state is built after reading, once the cells exist.
        modelState = new ModelState(this);
    }

    private void read(BetterTokenizer st) throws Exception {
        net = new Network();
        Vector table = new Vector();
        // enhancers waiting for their input node: {template, region, k, n, line}
        Vector enhancers = new Vector();
        int columns = 1;
        NodeTemplate node = null;
        // This is the node or affector template that a following Position applies to.
        Object last = null;
        EnhancerRegionAff region = null;
        AffectorTemplate regionTemplate = null;
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if (st.ttype != StreamTokenizer.TT_WORD) {
                throw GeneralInput.error(st, "Expected a keyword but found " + st.nval);
            }
            String key = st.sval;
            // A parameter's index is its position among the "&" lines, so a parameter must be
            // declared before an affector names it.
            if (key.startsWith("&")) {
                table.add(Parameter.read(key.substring(1), st));
            } else if (key.equals("Cells")) {
                numCells = (int) GeneralInput.nextNumber(st);
                columns = (int) GeneralInput.nextNumber(st);
            } else if (key.equals("StopTime")) {
                stopTime = GeneralInput.nextNumber(st);
            } else if (key.equals("TimeStep")) {
                timeStep = GeneralInput.nextNumber(st);
            } else if (key.equals("Node")) {
                // numCells must be known here to size the node's per-cell initial values.
                if (numCells <= 0) {
                    throw GeneralInput.error(st, "Cells must come before the first Node");
                }
                // A node's number is its index in the network, in file order.
                node = new NodeTemplate(GeneralInput.nextWord(st), net.numNodes);
                node.initialValues = new float[numCells];
                net.addNode(node);
                last = node;
                // Clearing region makes an Activator or Repressor under a new Node without its own
                // EnhancerRegion an error.
                region = null;
            } else if (node == null) {
                throw GeneralInput.error(st, "Unknown keyword " + key);
            } else if (key.equals("Color")) {
                node.color = new Color((int) GeneralInput.nextNumber(st), (int) GeneralInput.nextNumber(st),
                        (int) GeneralInput.nextNumber(st));
            } else if (key.equals("Type")) {
                node.type = (int) GeneralInput.nextNumber(st);
            } else if (key.equals("Show")) {
                node.show = true;
            } else if (key.equals("Icon")) {
                node.icon = new ImageIcon(GeneralInput.nextWord(st));
            } else if (key.equals("Initial")) {
                readInitialValues(node, st);
            } else if (key.equals("Position")) {
                int x = (int) GeneralInput.nextNumber(st);
                int y = (int) GeneralInput.nextNumber(st);
                // After an affector line, last is that affector's template, so Position sets its
                // intersection point.
                if (last == node) {
                    node.xPos = x;
                    node.yPos = y;
                } else {
                    ((AffectorTemplate) last).intersectX = x;
                    ((AffectorTemplate) last).intersectY = y;
                }
            } else if (key.equals("Decay")) {
                last = new AffectorTemplate(key, new DecayAff(node.getNodeNum(), paramNum(table, st)), null);
                node.affectors.add(last);
            } else if (key.equals("EnhancerRegion")) {
                region = new EnhancerRegionAff(paramNum(table, st));
                regionTemplate = new AffectorTemplate(key, region, null);
                node.affectors.add(regionTemplate);
                last = regionTemplate;
            } else if (key.equals("Activator") || key.equals("Repressor")) {
                if (region == null) {
                    throw GeneralInput.error(st, key + " outside an EnhancerRegion");
                }
                // The affector stays null until the loop after the file ends resolves its input
                // node.
                last = new AffectorTemplate(key, null, new String[] {GeneralInput.nextWord(st)});
                regionTemplate.enhancerTemplates.add(last);
                // The parameters are read as two names in order and stored as table indexes. The
                // line is kept because the tokenizer is at the end of the file when these are
                // resolved.
                enhancers.add(new Object[] {last, region, Integer.valueOf(paramNum(table, st)),
                        Integer.valueOf(paramNum(table, st)), Integer.valueOf(st.lineno())});
            } else {
                throw GeneralInput.error(st, "Unknown keyword " + key);
            }
        }
        if (net.numNodes == 0) {
            throw GeneralInput.error(st, "No nodes");
        }
        // the enhancers' input nodes may come later in the file
        for (int i = 0; i < enhancers.size(); i++) {
            Object[] e = (Object[]) enhancers.get(i);
            AffectorTemplate template = (AffectorTemplate) e[0];
            NodeTemplate input = net.getNode(template.getNodeNames()[0]);
            if (input == null) {
                throw GeneralInput.error(st, "Unknown node " + template.getNodeNames()[0], ((Integer) e[4]).intValue());
            }
            // The Repressor keyword sets the flag to true.
            template.affector = new HillAff(input.getNodeNum(), template.getAffectorName().equals("Repressor"),
                    ((Integer) e[2]).intValue(), ((Integer) e[3]).intValue());
            ((EnhancerRegionAff) e[1]).addEnhancer(template.affector);
        }
        // Only the direct templates are included here; enhancers reach a node only through their
        // EnhancerRegionAff.
        nodeAffectors = new Affector[net.numNodes][];
        for (int i = 0; i < net.numNodes; i++) {
            Vector templates = net.getNode(i).getAffectors();
            nodeAffectors[i] = new Affector[templates.size()];
            for (int j = 0; j < templates.size(); j++) {
                nodeAffectors[i][j] = ((AffectorTemplate) templates.get(j)).getAffector();
            }
        }
        cells = new Cell[numCells];
        for (int c = 0; c < numCells; c++) {
            // Cells fill rows left to right; for example, with 3 columns cell 4 is the square from
            // (6, 6) to (12, 12).
            int x = (c % columns) * CELL_SIZE;
            int y = (c / columns) * CELL_SIZE;
            Polygon shape = new Polygon(new int[] {x, x + CELL_SIZE, x + CELL_SIZE, x},
                    new int[] {y, y, y + CELL_SIZE, y + CELL_SIZE}, 4);
            float[] initial = new float[net.numNodes];
            for (int i = 0; i < net.numNodes; i++) {
                // Per-node arrays indexed by cell are turned into per-cell arrays indexed by node.
                // A node with no Initial line keeps zeros.
                initial[i] = net.getNode(i).initialValues[c];
            }
            cells[c] = new Cell(net, shape, initial);
        }
        // the file read without error: its parameters become the model's table
        Affector.setParameterTable(table);
    }

    // position in the table of the parameter named next
    private static int paramNum(Vector table, BetterTokenizer st) throws Exception {
        String name = GeneralInput.nextWord(st);
        for (int i = 0; i < table.size(); i++) {
            // When names repeat, the first match wins.
            if (((Parameter) table.get(i)).getName().equals(name)) {
                return i;
            }
        }
        throw GeneralInput.error(st, "Unknown parameter " + name);
    }

    // one value for all cells, or one per cell
    private void readInitialValues(NodeTemplate node, BetterTokenizer st) throws Exception {
        int line = st.lineno();
        Vector values = new Vector();
        // Numbers are read until the next non-number, which is pushed back so the main loop reads
        // it as a keyword.
        while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
            values.add(Float.valueOf((float) st.nval));
        }
        st.pushBack();
        // For example, with 4 cells "Initial 0.5" sets every cell to 0.5 and "Initial 0 1 0 1"
        // sets one per cell; 2 or 0 values are an error.
        if (values.size() != 1 && values.size() != numCells) {
            throw GeneralInput.error(st, "Initial needs 1 or " + numCells + " values", line);
        }
        for (int c = 0; c < numCells; c++) {
            node.initialValues[c] = ((Float) values.get(values.size() == 1 ? 0 : c)).floatValue();
        }
    }

    public Network getNetwork() {
        return net;
    }

    public ModelState getModelState() {
        return modelState;
    }

    public float getTime() {
        return (float) time;
    }

    public float getStopTime() {
        return stopTime;
    }

    public void setStopTime(float stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Integrates from the current state until the stop time or a stop, telling the model state's
     * listeners every time unit and of the last state once, and the main window runStatus(0) at the
     * start and (1) at the end.
     */
    public void run() {
        running = true;
        stopRequested = false;
        if (GeneNet.TheMainGui != null) {
            GeneNet.TheMainGui.runStatus(0);
        }
        modelState.updateAll();
        // For example, a time step of 0.1 updates every 10 steps and 0.3 every 3. For steps above
        // 2, round gives 0, and max makes it 1.
        int stepsPerUpdate = Math.max(1, Math.round(1 / timeStep));
        // whether the listeners have the current state
        boolean told = true;
        // The half-step margin keeps rounding drift in time from adding an extra step; a run
        // starting at or past the stop time does no steps.
        for (int steps = 1; !stopRequested && time + timeStep / 2 < stopTime; steps++) {
            step();
            told = steps % stepsPerUpdate == 0;
            if (told) {
                modelState.updateAll();
            }
        }
        // The last state is sent when the loop ended between updates.
        if (!told) {
            modelState.updateAll();
        }
        if (GeneNet.TheMainGui != null) {
            GeneNet.TheMainGui.runStatus(1);
        }
        running = false;
    }

    /**
     * Holding the model's lock keeps reset from changing the cells or time midway through a step.
     */
    private synchronized void step() {
        for (int c = 0; c < numCells; c++) {
            cells[c].step(nodeAffectors, timeStep);
        }
        time += timeStep;
    }

    public void stopRun() {
        stopRequested = true;
    }

    // stops a run, puts the initial values back and the time to 0
    public void reset() {
        // The stop flag is set before taking the lock so a running loop leaves after its current
        // step.
        stopRequested = true;
        synchronized (this) {
            for (int c = 0; c < numCells; c++) {
                cells[c].reset();
            }
            time = 0;
        }
        modelState.updateAll();
    }
}
