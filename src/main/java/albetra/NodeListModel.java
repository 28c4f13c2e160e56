package albetra;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import main.GeneNet;
import main.Network;
import main.event.NetworkEvent;
import main.event.NetworkEventListener;

/**
 * Combo box model listing the node names of the current network; it listens to the main program
 * for network replacement and to the network itself for node changes.
 */
class NodeListModel implements ComboBoxModel, NetworkEventListener {

    // instance variables
    Network network; //== the current network
    int selectedNode; //== the current node in action
    Vector listeners = new Vector(); //== the ListDataListeners told of changes

    NodeListModel(Network network, GeneNet mainProgram) {
        selectedNode = 0; // initialize

        setNetwork(network);
        mainProgram.addNetworkListener(this);
    }

    // setNetwork
    //	sets network from current one
    //from NodeListModel constructor, networkChanged
    private void setNetwork(Network net) {
        // A null network is allowed; the model then reports size 0 and empty elements.
        network = net;
        if (network != null) {
            network.addNetworkListener(this);
        }
    }

    //----------------------------------------
    //methods specified by the NetworkEventListener interface
    //----------------------------------------
    // networkChanged
    //	checks status of current network & sets updated network
    public void networkChanged(NetworkEvent evt) {
        // Event types are 1 node added, 2 removed, 3 contents changed and 0 network replaced.
        if (evt.getEventType() == 1) {
            sendEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, evt.getPosition(), evt.getPosition() + 1));
        } else if (evt.getEventType() == 2) {
            sendEvent(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, evt.getPosition(), evt.getPosition() + 1));
        } else if (evt.getEventType() == 3) {
            sendEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
        } else if (evt.getEventType() == 0) {
            // selectedNode keeps its index across the switch.
            setNetwork(evt.getNetwork());
            sendEvent(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1));
        }
    }

    //-----------------------------------
    // methods required by ComboBoxModel
    //-----------------------------------
    // getSelectedItem
    //	returns the name of the selected node
    public Object getSelectedItem() {
        if (network == null) {
            return null;
        }
        return new String(network.getNode(selectedNode).getName());
    }

    // setSelectedItem
    //	selects the node with the given name, falling back to the first node
    public void setSelectedItem(Object anItem) {
        try {
            // Any failure, such as an unknown name or an item that is not a String, selects node
            // 0.
            selectedNode = network.getNode((String) anItem).getNodeNum();
        } catch (Exception e) {
            selectedNode = 0;
        }
    }

    // getSize
    //	returns the number of nodes, 0 without a network
    public int getSize() {
        if (network == null) {
            return 0;
        } else {
            return network.getNumNodes();
        }
    }

    // getElementAt
    //	returns the node name at pos, or an empty string if there is none
    public Object getElementAt(int pos) {
        // Positions at or past the node count give an empty string.
        if (network == null) {
            return "";
        } else if (pos >= network.getNumNodes()) {
            return "";
        } else {
            return network.getNode(pos).getName();
        }
    }

    /**
     * Listeners, such as combo boxes, are told of node changes.
     */
    public void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    public void removeListDataListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    // sendEvent
    //	delivers the event to every listener
    //	from networkChanged
    private void sendEvent(ListDataEvent evt) {
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++) {
            ListDataListener listener = (ListDataListener) all[i];
            if (evt.getType() == ListDataEvent.INTERVAL_ADDED) {
                listener.intervalAdded(evt);
            } else if (evt.getType() == ListDataEvent.INTERVAL_REMOVED) {
                listener.intervalRemoved(evt);
            } else {
                listener.contentsChanged(evt);
            }
        }
    }
}
