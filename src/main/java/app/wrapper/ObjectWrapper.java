package app.wrapper;

import android.os.IInterface;

/**
 * An object passed over binder to the module loader.
 */
public interface ObjectWrapper extends IInterface {
}
