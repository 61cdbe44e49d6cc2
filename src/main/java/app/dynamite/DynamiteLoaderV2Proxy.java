/*
 * Proxy for a second remote loader interface with two calls of identical shape: a wrapper, a name,
 * a version and a second wrapper, written in that order. They differ only in transaction code, 2
 * or 3. Each decodes the reply's strong binder as a DynamiteModule before recycling the reply.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.ProxyBase;
import app.parcel.ParcelWriter;
import app.wrapper.DynamiteModule;
import app.wrapper.ObjectWrapper;

public final class DynamiteLoaderV2Proxy extends ProxyBase {
    public DynamiteLoaderV2Proxy(IBinder binder) {
        // The descriptor passed here names the interface that every call from this proxy is
        // addressed to.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
    }

    public final DynamiteModule loadModule(ObjectWrapper objectWrapper, String name, int version, ObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = this.obtainRequest();
        ParcelWriter.writeInterface(data, objectWrapper);
        data.writeString(name);
        data.writeInt(version);
        ParcelWriter.writeInterface(data, secondWrapper);
        // Transaction code 2 here, where the otherwise identical loadModuleWithFallback uses 3.
        Parcel reply = this.transact(data, 2);
        DynamiteModule module = DynamiteModule.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return module;
    }

    public final DynamiteModule loadModuleWithFallback(ObjectWrapper objectWrapper, String name, int version, ObjectWrapper secondWrapper) throws RemoteException {
        Parcel data = this.obtainRequest();
        ParcelWriter.writeInterface(data, objectWrapper);
        data.writeString(name);
        data.writeInt(version);
        ParcelWriter.writeInterface(data, secondWrapper);
        Parcel reply = this.transact(data, 3);
        DynamiteModule module = DynamiteModule.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return module;
    }
}
