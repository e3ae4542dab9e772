/*
 * Client side of a Binder interface with two calls: start an operator network scan with an int
 * argument, and fetch the available network list as a string. Stub.asInterface returns the local
 * object when the binder lives in the same process, and otherwise wraps it in Proxy, which packs
 * each call into Parcels and sends it with transact.
 */
package android.ctsettings.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkSetting extends IInterface {
    void scanOperatorNetwork(int value) throws RemoteException;

    String getAvailableNetworkList() throws RemoteException;

    abstract class Stub extends Binder implements INetworkSetting {
        public static INetworkSetting asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This descriptor must equal the one the service side registers, or a same-process
            // object is not found and every call goes through Proxy.
            IInterface localInterface = iBinder.queryLocalInterface("android.ctsettings.network.INetworkSetting");
            if (localInterface != null && localInterface instanceof INetworkSetting) {
                return (INetworkSetting) localInterface;
            }
            return new Proxy(iBinder);
        }


        private static class Proxy implements INetworkSetting{
            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote=iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void scanOperatorNetwork(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.ctsettings.network.INetworkSetting");
                    data.writeInt(value);
                    // Transaction code 1 selects the scan call, and flag 0 makes the call
                    // synchronous, so this blocks until the service replies; readException then
                    // rethrows any exception the service wrote.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled here even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getAvailableNetworkList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.ctsettings.network.INetworkSetting");
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
