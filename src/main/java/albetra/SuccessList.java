package albetra;

import java.util.Vector;

import ellaria.CamGraph2;
import parameters.ParameterSet;

/**
 * The parameter sets that passed an iterator's runs, each with its name and score; the CamGraph2
 * that shows the list is told of each set appended.
 */
public class SuccessList {
    /**
     * Parallel lists: entry i of Sets, Names and Scores belongs together; append adds to all three
     * at once.
     */
    private Vector Sets = new Vector();
    private Vector Names = new Vector();
    private Vector Scores = new Vector();
    private CamGraph2 TheCamGraph;

    public int size() {
        return Sets.size();
    }

    public ParameterSet getParameterSet(int i) {
        return (ParameterSet) Sets.get(i);
    }

    public String getName(int i) {
        return (String) Names.get(i);
    }

    public float getScore(int i) {
        return ((Float) Scores.get(i)).floatValue();
    }

    // shows the list in graph, which then follows it
    public void setCamGraph(CamGraph2 graph) {
        TheCamGraph = graph;
        // Stored first, so appends from now on reach this graph.
        graph.setSuccessList(this);
    }

    // appends a set and tells the graph, on the GUI thread
    public void append(final ParameterSet set, final String name, final float score) {
        // All three lists change only on the GUI thread, so the graph never sees them out of step,
        // even when an iterator thread appends.
        MainGui.invokeOnGuiThread(new Runnable() {
            public void run() {
                Sets.add(set);
                Names.add(name);
                Scores.add(Float.valueOf(score));
                if (TheCamGraph != null) {
                    TheCamGraph.successListAppended();
                }
            }
        });
    }
}
