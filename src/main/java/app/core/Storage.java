package app.core;

import app.supplier.Supplier;

/**
 * A single instance, reached as Storage.Companion.instance, that supplies a new Config on each get().
 */
public final class Storage implements Supplier {
    public static final class Companion {
        public static final Storage instance = new Storage();
    }

    @Override
    public final Object get() {
        return new Config();
    }
}
