package app.parcel;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelWriter {
    /**
     * Writes the interface's binder, or a null binder for a null interface.
     */
    public static void writeInterface(Parcel data, IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
