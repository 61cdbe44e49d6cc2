/*
 * One-method interface whose post takes an app.listener EventListener.
 */
package app.events;

import app.listener.EventListener;

public interface EventPublisher
{
    void post(EventListener listener);
}
