package main.event;

/**
 * Listener for changes to a network or its replacement by another one.
 */
public interface NetworkEventListener {

    /**
     * Called once per event, in the order the listeners were added.
     */
    void networkChanged(NetworkEvent evt);
}
