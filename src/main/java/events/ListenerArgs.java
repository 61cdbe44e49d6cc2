package events;

/**
 * An event handed to a Listener. It carries nothing of its own.
 */
public class ListenerArgs {
}
