package app.events;

/**
 * A listener kept by a ListenerRegistry together with the executor it is to be called on; the
 * registry's entries are what DispatchTask kind 2 runs, so it is an events.Listener.
 */
public interface Listener extends events.Listener
{
}
