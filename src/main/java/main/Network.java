package main;

import java.util.Vector;

import main.event.NetworkEvent;
import main.event.NetworkEventListener;

/**
 * The nodes of a model, in node order.
 */
public class Network {
    /**
     * addNode keeps this equal to the size of nodes; getNode(String) searches only that many.
     */
    public int numNodes = 0;
    private Vector nodes = new Vector();
    private Vector listeners = new Vector();

    void addNode(NodeTemplate node) {
        nodes.add(node);
        numNodes = nodes.size();
    }

    public int getNumNodes() {
        return numNodes;
    }

    public NodeTemplate getNode(int i) {
        return (NodeTemplate) nodes.get(i);
    }

    // the node of that name, or null
    public NodeTemplate getNode(String name) {
        for (int i = 0; i < numNodes; i++) {
            // When names repeat, the first match in node order wins.
            if (getNode(i).getName().equals(name)) {
                return getNode(i);
            }
        }
        return null;
    }

    public Vector getNodes() {
        return nodes;
    }

    public void addNetworkListener(NetworkEventListener listener) {
        listeners.add(listener);
    }

    // tells the listeners that the node at position changed (event type 3)
    public void nodeChanged(int position) {
        NetworkEvent event = new NetworkEvent(3, position, this);
        // The listeners are copied first, so a listener that adds listeners while notified does
        // not disturb the loop.
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ((NetworkEventListener) all[i]).networkChanged(event);
        }
    }
}
