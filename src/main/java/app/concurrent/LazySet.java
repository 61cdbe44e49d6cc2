/*
 * Holds a set of instance providers and, on the first get call, asks each provider for an instance
 * and caches the results as a set. Later calls return a read-only view of that cached set without
 * calling the providers again.
 */
package app.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.inject.InstanceProvider;

public final class LazySet<T> implements InstanceProvider
{
    public volatile Set<T> values;
    public volatile Set<InstanceProvider<T>> suppliers;
    
    public LazySet(final Collection<InstanceProvider<T>> collection) {
        super();
        this.values = null;
        this.suppliers = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // A null provider in the given collection makes addAll throw NullPointerException, because
        // a set backed by ConcurrentHashMap cannot hold null.
        this.suppliers.addAll(collection);
    }
    
    @Override
    public final Object get() {
        // The set is filled from the suppliers on first access only
        if (this.values == null) {
            synchronized (this) {
                if (this.values == null) {
                    final Set<T> filled = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (this) {
                        for (final InstanceProvider<T> supplier : this.suppliers) {
                            // Providers that return equal instances leave a single entry. A null
                            // instance makes add throw, which leaves values unset, so the next get
                            // retries every provider.
                            filled.add(supplier.get());
                        }
                        // The set is published only once filled; dropping the suppliers shows it.
                        this.values = filled;
                        this.suppliers = null;
                    }
                }
            }
        }
        return Collections.unmodifiableSet(this.values);
    }
}
