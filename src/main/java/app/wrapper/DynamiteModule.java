package app.wrapper;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A module handed back by the module loader over binder.
 */
public interface DynamiteModule extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    final class Stub {
        /**
         * The local object when the binder lives in this process, else the remote binder itself;
         * null for a null binder.
         */
        public static DynamiteModule asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DynamiteModule) {
                return (DynamiteModule) local;
            }
            return () -> binder;
        }
    }
}
