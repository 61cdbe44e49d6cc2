package app.service;

import app.core.Config;
import app.supplier.Supplier;

/**
 * Holds what DependencyProvider builds it from; the supplier is kept unread, so the holder decides
 * when to call it.
 */
public final class ServiceHolder {
    public final Config config;
    public final Config config2;
    public final Environment environment;
    public final Registry registry;
    public final Supplier supplier;

    public ServiceHolder(Config config, Config config2, Environment environment, Registry registry, Supplier supplier) {
        this.config = config;
        this.config2 = config2;
        this.environment = environment;
        this.registry = registry;
        this.supplier = supplier;
    }
}
