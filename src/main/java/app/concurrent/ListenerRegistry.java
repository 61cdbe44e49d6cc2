/*
 * Keeps listeners together with the executor each one should run on, grouped in a map under the
 * single key ContextBase.class. post registers a listener with the registry's own executor.
 */
package app.concurrent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.base.ContextBase;
import app.events.EventPublisher;
import app.events.EventSubscriber;
import app.events.Listener;
import app.listener.EventListener;

public final class ListenerRegistry implements EventSubscriber, EventPublisher
{
    public final Executor executor;
    
    /**
     * Maps a class key to a ConcurrentHashMap from listener to executor; only the
     * ContextBase.class key is ever filled here.
     */
    public final HashMap listeners;
    
    public ArrayDeque pending;
    
    public ListenerRegistry(final Executor executor) {
        super();
        this.listeners = new HashMap();
        this.pending = new ArrayDeque();
        this.executor = executor;
    }
    
    @Override
    public final void post(final EventListener listener) {
        this.register(this.executor, listener);
    }
    
    @Override
    public final void register(final Executor executor, final Listener listener) {
        synchronized (this) {
            // A null executor throws before the map is touched.
            Objects.requireNonNull(executor);
            // The inner map is created once, under the lock, so two concurrent first registrations
            // share it. Registering the same listener again replaces its executor.
            if (!listeners.containsKey(ContextBase.class)) {
                listeners.put(ContextBase.class, new ConcurrentHashMap());
            }
            ((ConcurrentHashMap)listeners.get(ContextBase.class)).put(listener, executor);
        }
    }
}
