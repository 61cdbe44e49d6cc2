package events;

/**
 * Receives the events posted to it; DispatchTask kind 2 calls it with a ListenerArgs.
 */
public interface Listener {
    void onEvent(ListenerArgs event);
}
