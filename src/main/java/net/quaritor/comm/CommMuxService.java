/*
 * Defines the Binder interface a client uses to drive the comm multiplexer service: send a command
 * together with a callback, query a link's status, and send raw data. The stub decodes incoming
 * Parcels by transaction code, the proxy encodes calls under the same codes and descriptor token,
 * and asInterface picks either the local object or a proxy. sendCommand is where a CommMuxCallback
 * binder passes into the service, so the service can report back through it. The default class
 * returns null or 0 from every method.
 */
package net.quaritor.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CommMuxService extends IInterface {
    /**
     * Token written by the proxy and enforced by the stub; it must match on both sides.
     */
    String DESCRIPTOR = "net.quaritor.comm.ICommMuxService";

    String sendCommand(byte[] data, CommMuxCallback callback) throws RemoteException;

    int queryStatus(String linkName) throws RemoteException;

    int sendData(byte[] data, int offset, int size) throws RemoteException;

    abstract class CommMuxServiceStub extends Binder implements CommMuxService {
        /**
         * Codes start at 1 (FIRST_CALL_TRANSACTION), and stub and proxy must agree on every
         * number.
         */
        static final int TRANSACTION_SEND_COMMAND = 1;
        static final int TRANSACTION_QUERY_STATUS = 2;
        static final int TRANSACTION_SEND_DATA = 3;

        public CommMuxServiceStub() {
            this.attachInterface(this, "net.quaritor.comm.ICommMuxService");
        }

        /**
         * A null binder gives null. A binder from this process gives back the local service
         * object; any other binder gets a proxy whose methods marshal through transact.
         */
        public static CommMuxService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("net.quaritor.comm.ICommMuxService");
                return (iInterface != null && iInterface instanceof CommMuxService) ? (CommMuxService) iInterface : new CommMuxServiceProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            // For codes in the user range, enforceInterface throws SecurityException when the
            // caller's token differs; system codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                request.enforceInterface("net.quaritor.comm.ICommMuxService");
            }
            // Interface descriptor query.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("net.quaritor.comm.ICommMuxService");
                return true;
            } else {
                byte[] data;
                // Each case reads arguments in the order the matching proxy method writes them. It
                // writes the no-exception marker before the result, because the proxy calls
                // readException before reading the value.
                switch (code) {
                    case TRANSACTION_SEND_DATA:
                        data = request.createByteArray();
                        int offset = request.readInt();
                        int length = request.readInt();
                        int result = this.sendData(data, offset, length);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case TRANSACTION_QUERY_STATUS:
                        String status = request.readString();
                        int queryStatus = this.queryStatus(status);
                        reply.writeNoException();
                        reply.writeInt(queryStatus);
                        return true;
                    case TRANSACTION_SEND_COMMAND:
                        data = request.createByteArray();
                        // Turns the incoming binder back into a callback: the local object if the
                        // caller shares this process, otherwise a proxy whose calls go back to the
                        // caller. A null binder gives a null callback.
                        CommMuxCallback callback = CommMuxCallback.CommMuxCallbackStub.asInterface(request.readStrongBinder());
                        String sendCommand = this.sendCommand(data, callback);
                        reply.writeNoException();
                        reply.writeString(sendCommand);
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

        private static class CommMuxServiceProxy implements CommMuxService {
            private IBinder remote;

            CommMuxServiceProxy(IBinder remote) {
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
            public String sendCommand(byte[] bytes, CommMuxCallback commMuxCallback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Writes the callback with writeStrongInterface, so the service receives a binder
                // it can call back into this process; a null callback is written as a null binder.
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    request.writeByteArray(bytes);
                    request.writeStrongInterface(commMuxCallback);
                    this.remote.transact(TRANSACTION_SEND_COMMAND, request, reply, 0);
                    reply.readException();
                    // The reply string is read only after readException, matching the stub's write
                    // order.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int queryStatus(String linkName) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    request.writeString(linkName);
                    this.remote.transact(TRANSACTION_QUERY_STATUS, request, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int sendData(byte[] data, int offset, int size) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("net.quaritor.comm.ICommMuxService");
                    // The whole array is sent, with offset and size following as separate ints.
                    request.writeByteArray(data);
                    request.writeInt(offset);
                    request.writeInt(size);
                    this.remote.transact(TRANSACTION_SEND_DATA, request, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Do-nothing implementation: it returns null or 0 and has no Binder.
     */
    public static class CommMuxServiceDefault implements CommMuxService {
        @Override
        public String sendCommand(byte[] bytes, CommMuxCallback commMuxCallback) throws RemoteException {
            return null;
        }

        @Override
        public int queryStatus(String linkName) throws RemoteException {
            return 0;
        }

        @Override
        public int sendData(byte[] data, int offset, int size) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
