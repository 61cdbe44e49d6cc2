package app.provider;

import app.core.Config;
import app.executor.Executor2;
import app.network.Network;
import app.network.Preferences;

/**
 * Holds the five objects DependencyProvider builds it from.
 */
public final class ServiceBundle {
    public final Config config;
    public final Config config2;
    public final Executor2 executor;
    public final Network network;
    public final Preferences preferences;

    public ServiceBundle(Config config, Config config2, Executor2 executor, Network network, Preferences preferences) {
        this.config = config;
        this.config2 = config2;
        this.executor = executor;
        this.network = network;
        this.preferences = preferences;
    }
}
