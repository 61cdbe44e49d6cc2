package app.core;

import app.supplier.Supplier;

/**
 * A single instance, reached as Dispatcher.Companion.instance, that supplies a new Config on each get().
 */
public final class Dispatcher implements Supplier {
    public static final class Companion {
        public static final Dispatcher instance = new Dispatcher();
    }

    @Override
    public final Object get() {
        return new Config();
    }
}
