package app.concurrent;

import app.inject.InstanceProvider;

/**
 * The supplier in place until a real one is set: it supplies nothing, so get() gives null.
 */
public final class DefaultSupplier implements InstanceProvider
{
    public final int kind;
    
    public DefaultSupplier(final int kind) {
        super();
        this.kind = kind;
    }
    
    @Override
    public final Object get() {
        return null;
    }
}
