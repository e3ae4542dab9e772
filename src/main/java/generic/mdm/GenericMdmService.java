/*
 * Binder IPC contract for the generic service, with five calls: isRunning, refresh, restart,
 * registerCallback and unregisterCallback. On the service side, the stub reads each incoming
 * transaction code and dispatches to its own implementation. On the caller side, the proxy packs
 * each call into a Parcel headed by the interface token, sends it through the remote binder, then
 * reads the exception marker and any result. Both sides must agree on DESCRIPTOR, the transaction
 * codes and the order of fields in each Parcel. NullGenericMdmService is a no-op implementation.
 */
package generic.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import accessibility.aidl.AccessibilityServiceCallback;

public interface GenericMdmService extends IInterface {

    /**
     * The proxy writes this token into every call and the stub checks it. Changing it on one side
     * only makes the other side reject the calls.
     */
    String DESCRIPTOR = "net.quaritor.mobicontrol.generic.ISotiGenericMdmService";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class GenericMdmServiceStub extends Binder implements GenericMdmService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public GenericMdmServiceStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it inside
            // the same process, so asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a GenericMdmService interface,
         * generating a proxy if needed.
         */
        public static GenericMdmService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder is the stub itself and is returned as is. For a
            // binder from another process, a proxy is built around it.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof GenericMdmService)) {
                return ((GenericMdmService) iin);
            }
            return new GenericMdmServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user-defined call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION fall outside this range and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // This answers a request for the interface name with the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            boolean result;
            switch (code) {
                case TRANSACTION_isRunning:
                    result = this.isRunning();
                    // The no-exception marker is written before the result because the proxy reads
                    // it first with readException and only then reads the int.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy treats any nonzero
                    // value as true.
                    reply.writeInt((result) ? 1 : 0);
                    return true;
                case TRANSACTION_refresh:
                    this.refresh();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_restart:
                    this.restart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    // This reads the callback binder that the proxy wrote with
                    // writeStrongInterface and converts it through the callback stub.
                    this.registerCallback(AccessibilityServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(AccessibilityServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed above are passed to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class GenericMdmServiceProxy implements GenericMdmService {

            private IBinder remote;

            GenericMdmServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(GenericMdmServiceStub.TRANSACTION_isRunning, data, reply, 0);
                    // If the stub wrote an exception into the reply, it is rethrown here. This
                    // must come before reading the result int.
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(GenericMdmServiceStub.TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(AccessibilityServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as a binder, which the stub reads back with
                    // readStrongBinder.
                    data.writeStrongInterface(callback);
                    remote.transact(GenericMdmServiceStub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(GenericMdmServiceStub.TRANSACTION_restart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(AccessibilityServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    remote.transact(GenericMdmServiceStub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * The codes run in sequence from FIRST_CALL_TRANSACTION: isRunning is the first, and
         * unregisterCallback is FIRST_CALL_TRANSACTION + 4. Stub and proxy share these values, so
         * renumbering them breaks calls across processes built from a different copy.
         */
        static final int
                TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION),
                TRANSACTION_refresh = (IBinder.FIRST_CALL_TRANSACTION + 1),
                TRANSACTION_restart = (IBinder.FIRST_CALL_TRANSACTION + 2),
                TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3),
                TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);

    }

    boolean isRunning() throws RemoteException;

    void refresh() throws RemoteException;

    void registerCallback(AccessibilityServiceCallback callback) throws RemoteException;

    void restart() throws RemoteException;

    void unregisterCallback(AccessibilityServiceCallback callback) throws RemoteException;

    /**
     * Every method here does nothing. isRunning reports false and asBinder returns null, so
     * callers that need a binder from this object get null.
     */
    class NullGenericMdmService implements GenericMdmService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return false;
        }

        @Override
        public void refresh() throws RemoteException {
        }

        @Override
        public void registerCallback(AccessibilityServiceCallback callback) throws RemoteException {
        }

        @Override
        public void restart() throws RemoteException {
        }

        @Override
        public void unregisterCallback(AccessibilityServiceCallback callback) throws RemoteException {
        }

    }

}
