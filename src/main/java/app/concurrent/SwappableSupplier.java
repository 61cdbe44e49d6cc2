/*
 * Instance provider that forwards each get to a replaceable delegate, starting with a shared
 * default supplier and a shared default ProviderHandler.
 */
package app.concurrent;

import app.inject.InstanceProvider;
import app.provider.ProviderHandler;

public final class SwappableSupplier<T> implements InstanceProvider<T>
{
    public static final ProviderHandler DEFAULT_LIMIT;
    public static final DefaultSupplier DEFAULT_SUPPLIER;
    public ProviderHandler limit;
    /**
     * Volatile, so a delegate swapped in by one thread is seen by the next get in any other
     * thread.
     */
    public volatile InstanceProvider<T> supplier;
    
    static {
        DEFAULT_LIMIT = new ProviderHandler(6);
        DEFAULT_SUPPLIER = new DefaultSupplier(1);
    }
    
    public SwappableSupplier() {
        super();
        this.limit = SwappableSupplier.DEFAULT_LIMIT;
        this.supplier = SwappableSupplier.DEFAULT_SUPPLIER;
    }
    
    @Override
    public final T get() {
        return this.supplier.get();
    }
}
