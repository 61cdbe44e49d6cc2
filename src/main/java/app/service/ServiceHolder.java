package app.service;

import app.core.Config;
import app.supplier.Supplier;

/**
 * Holds what DependencyProvider builds it from; the supplier is kept unread, so the holder decides
 * when to call it.
 */
public final class ServiceHolder {
    public final Config storageConfig;
    public final Config dispatcherConfig;
    public final Environment environment;
    public final Registry registry;
    public final Supplier supplier;

    public ServiceHolder(Config storageConfig, Config dispatcherConfig, Environment environment, Registry registry, Supplier supplier) {
        this.storageConfig = storageConfig;
        this.dispatcherConfig = dispatcherConfig;
        this.environment = environment;
        this.registry = registry;
        this.supplier = supplier;
    }
}
