/*
 * Client-side binder proxy for a remote loader whose calls each return a module interface. Every
 * method obtains a request parcel from ProxyBase, writes its arguments in a fixed order, and sends
 * them under its own transaction code through transact. It then converts the strong binder read
 * from the reply into a DynamiteModule through its Stub and recycles the reply. Write order must
 * match what the remote side reads.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.ProxyBase;
import app.parcel.ParcelWriter;
import app.wrapper.DynamiteModule;
import app.wrapper.ObjectWrapper;

public final class DynamiteLoaderProxy extends ProxyBase {
    /**
     * Sends the wrapper, the name, the flag as an int 1 or 0, and the value as a long, under
     * transaction code 7.
     */
    public final DynamiteModule loadModuleWithFlag(ObjectWrapper objectWrapper, String name, boolean flag, long value) throws RemoteException {
        Parcel data = obtainRequest();
        ParcelWriter.writeInterface(data, objectWrapper);
        data.writeString(name);
        data.writeInt(flag ? 1 : 0);
        data.writeLong(value);
        Parcel reply = this.transact(data, 7);
        DynamiteModule module = DynamiteModule.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return module;
    }

    public DynamiteLoaderProxy(IBinder binder) {
        // Every transaction from this proxy is addressed to the interface named by this
        // descriptor.
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }

    public final DynamiteModule loadModule(ObjectWrapper objectWrapper, String name, int version) throws RemoteException {
        Parcel data = this.obtainRequest();
        ParcelWriter.writeInterface(data, objectWrapper);
        data.writeString(name);
        data.writeInt(version);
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
        // Unlike loadModule, this adds a second wrapper after the version and uses code 8.
        ParcelWriter.writeInterface(data, secondWrapper);
        Parcel reply = this.transact(data, 8);
        DynamiteModule module = DynamiteModule.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return module;
    }

    public final DynamiteModule loadModuleVersion(ObjectWrapper objectWrapper, String name, int version) throws RemoteException {
        Parcel data = this.obtainRequest();
        ParcelWriter.writeInterface(data, objectWrapper);
        data.writeString(name);
        data.writeInt(version);
        // Same arguments and order as loadModule; only the transaction code differs, 4 instead of
        // 2.
        Parcel reply = this.transact(data, 4);
        DynamiteModule module = DynamiteModule.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return module;
    }
}
