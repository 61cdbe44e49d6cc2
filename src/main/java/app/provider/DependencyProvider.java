/*
 * Builds one of two service objects on each get() call from five suppliers. The constructor sets
 * the first two suppliers to the Storage and Dispatcher companion instances; the caller passes the
 * other three. Index 0 yields a ServiceBundle and any other index a ServiceHolder. Each supplier's
 * result is cast to the type that constructor expects.
 */
package app.provider;

import app.core.Config;
import app.core.Dispatcher;
import app.core.Storage;
import app.inject.Provider;
import app.network.Network;
import app.network.Preferences;
import app.service.Environment;
import app.service.Registry;
import app.service.ServiceHolder;
import app.supplier.Supplier;

import java.util.concurrent.Executor;

public final class DependencyProvider implements Provider {
    // Selects which object get() builds.
    public final int index;
    public final Supplier firstSupplier;
    public final Supplier secondSupplier;
    public final Supplier thirdSupplier;
    public final Supplier fourthSupplier;
    public final Supplier fifthSupplier;

    public DependencyProvider(Provider thirdSupplier, Supplier configSupplier2, Supplier fifthSupplier, int index) {
        Storage storage = Storage.Companion.instance;
        Dispatcher dispatcher = Dispatcher.Companion.instance;
        this.index = index;
        this.firstSupplier = storage;
        this.secondSupplier = dispatcher;
        this.thirdSupplier = thirdSupplier;
        this.fourthSupplier = configSupplier2;
        this.fifthSupplier = fifthSupplier;
    }

    @Override
    public final Object get() {
        switch (this.index) {
            case 0:
                // Both cases read firstSupplier and secondSupplier as Config; a supplier returning
                // another type fails here with ClassCastException.
                Config config = (Config) this.firstSupplier.get();
                Config config2 = (Config) this.secondSupplier.get();
                Executor executor = (Executor) this.thirdSupplier.get();
                Network network = (Network) this.fourthSupplier.get();
                Preferences preferences = (Preferences) this.fifthSupplier.get();
                // Each call constructs a new ServiceBundle from fresh calls to every supplier.
                return new ServiceBundle(config, config2, executor, network, preferences);
            default:
                Config config3 = (Config) this.firstSupplier.get();
                Config config4 = (Config) this.secondSupplier.get();
                Object environment = this.thirdSupplier.get();
                Object registry = this.fourthSupplier.get();
                Supplier supplier = this.fifthSupplier;
                // The fifth supplier is passed as the supplier itself, not as a value fetched from
                // it.
                return new ServiceHolder(config3, config4, (Environment) environment, (Registry) registry, supplier);
        }
    }
}
