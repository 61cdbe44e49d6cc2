package app.listener;

import app.events.Listener;

/**
 * A listener posted without an executor of its own.
 */
public interface EventListener extends Listener
{
}
