/*
 * One-method interface whose register takes an Executor and a Listener.
 */
package app.events;

import java.util.concurrent.Executor;

public interface EventSubscriber
{
    void register(Executor executor, Listener listener);
}
