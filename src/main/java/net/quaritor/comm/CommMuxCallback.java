/*
 * Defines the Binder interface through which a comm service notifies a client of service start,
 * connection, disconnection and incoming data. The stub is the receiving side: a local object
 * extends it, and onTransact unpacks each incoming Parcel by transaction code and calls the
 * matching method. asInterface returns that local object when the binder lives in the same
 * process; otherwise it wraps the binder in a proxy, which packs each call into a Parcel under the
 * same codes and descriptor token. The default class is a do-nothing implementation.
 */
package net.quaritor.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CommMuxCallback extends IInterface {
    /**
     * Interface token that each proxy writes and the stub checks. Both sides must use this exact
     * string, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "net.quaritor.comm.ICommMuxCallback";

    void onDataReceived(byte[] data, int flags, int size) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onServiceStarted() throws RemoteException;

    abstract class CommMuxCallbackStub extends Binder implements CommMuxCallback {
        /**
         * Transaction codes shared by stub and proxy. They start at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION, so renumbering one side alone would send calls to the
         * wrong method.
         */
        static final int TRANSACTION_SERVICE_STARTED = 1;
        static final int TRANSACTION_CONNECTED = 2;
        static final int TRANSACTION_DISCONNECTED = 3;
        static final int TRANSACTION_DATA = 4;

        /**
         * Registers this object under the descriptor, so queryLocalInterface in asInterface finds
         * it for callers in the same process.
         */
        public CommMuxCallbackStub() {
            this.attachInterface(this, "net.quaritor.comm.ICommMuxCallback");
        }

        /**
         * A null binder gives null. A binder from this process gives back the stub itself, and
         * calls on it are direct; any other binder is wrapped in a proxy, and each call then
         * becomes a transact.
         */
        public static CommMuxCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("net.quaritor.comm.ICommMuxCallback");
                return (iInterface != null && iInterface instanceof CommMuxCallback) ? (CommMuxCallback) iInterface : new CommMuxCallbackProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            // For user transactions, enforceInterface throws SecurityException when the caller's
            // interface token does not match. System codes such as the descriptor query skip this
            // check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                request.enforceInterface("net.quaritor.comm.ICommMuxCallback");
            }
            // Interface descriptor query.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("net.quaritor.comm.ICommMuxCallback");
                return true;
            } else {
                // Each case must read its arguments in the order the matching proxy method writes
                // them. Unknown codes go to Binder's default handling.
                switch (code) {
                    case TRANSACTION_DATA:
                        // Reads the array first, then two ints, matching the proxy's write order.
                        byte[] data = request.createByteArray();
                        int offset = request.readInt();
                        int length = request.readInt();
                        this.onDataReceived(data, offset, length);
                        // Marks success; the proxy calls readException before anything else in the
                        // reply.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_SERVICE_STARTED:
                        this.onServiceStarted();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_CONNECTED:
                        this.onConnected();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_DISCONNECTED:
                        this.onDisconnected();
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, request, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class CommMuxCallbackProxy implements CommMuxCallback {
            private IBinder remote;

            CommMuxCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServiceStarted() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Parcels come from a pool. The finally block recycles both of them even when
                // transact or readException throws.
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
                    // Flag 0 makes this a two-way call that waits for the reply.
                    this.remote.transact(TRANSACTION_SERVICE_STARTED, request, reply, 0);
                    // Rethrows in this process any exception the remote stub recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
                    // Same steps as onServiceStarted; only the transaction code differs.
                    this.remote.transact(TRANSACTION_CONNECTED, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxCallback");
                    this.remote.transact(TRANSACTION_DISCONNECTED, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void onDataReceived(byte[] data, int offset, int size) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    // The whole array is sent, followed by the two ints as separate values.
                    request.writeByteArray(data);
                    request.writeInt(offset);
                    request.writeInt(size);
                    this.remote.transact(TRANSACTION_DATA, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Do-nothing implementation: every callback returns at once, and asBinder returns null, so it
     * has no Binder to hand to another process.
     */
    public static class CommMuxCallbackDefault implements CommMuxCallback {
        @Override
        public void onDataReceived(byte[] data, int flags, int size) throws RemoteException {

        }

        @Override
        public void onServiceStarted() throws RemoteException {

        }

        @Override
        public void onConnected() throws RemoteException {

        }

        @Override
        public void onDisconnected() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
