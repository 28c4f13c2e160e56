package main.event;

import main.Network;

/**
 * Tells a NetworkEventListener what changed in a network: type 0 the network was replaced,
 * 1 a node was added, 2 a node was removed, 3 the contents changed.
 */
public class NetworkEvent {
    private int eventType;
    private int position;
    private Network network;

    public NetworkEvent(int eventType, int position, Network network) {
        this.eventType = eventType;
        this.position = position;
        this.network = network;
    }

    public int getEventType() {
        return eventType;
    }

    // position of the node added, removed or changed
    public int getPosition() {
        return position;
    }

    // the network the event is about; for type 0 the new one
    public Network getNetwork() {
        return network;
    }
}
