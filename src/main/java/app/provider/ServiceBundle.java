/*
 * Keeps two configs, an executor, a network part and the stored settings together as final public
 * fields, assigned once by the constructor as passed, with nothing checked or copied.
 */
package app.provider;

import app.core.Config;
import app.network.Network;
import app.network.Preferences;

import java.util.concurrent.Executor;

/**
 * Holds the five objects DependencyProvider builds it from.
 */
public final class ServiceBundle {
    public final Config storageConfig;
    public final Config dispatcherConfig;
    public final Executor executor;
    public final Network network;
    public final Preferences preferences;

    /**
     * Both configs share one type, so argument order alone decides which becomes storageConfig and
     * which dispatcherConfig; swapping them at a call site still compiles.
     */
    public ServiceBundle(Config storageConfig, Config dispatcherConfig, Executor executor, Network network, Preferences preferences) {
        this.storageConfig = storageConfig;
        this.dispatcherConfig = dispatcherConfig;
        this.executor = executor;
        this.network = network;
        this.preferences = preferences;
    }
}
