/*
 * Defines a one-method binder interface for sending a command id and its content across processes.
 * Stub is the receiving side: it unpacks each incoming transaction and calls executeCommand on its
 * subclass. Proxy2 is the sending side: it packs the same arguments into a Parcel and transacts on
 * a remote binder. asInterface picks between the two, and both sides must use the same descriptor
 * and transaction code and must write and read the arguments in the same order.
 */
package net.quaritor.mobicontrol.apiservice.comm;

import android.os.IBinder;

public interface CommApiServiceInterface extends android.os.IInterface {
    /**
     * The proxy writes this token and the stub checks it, so both sides must hold the identical
     * string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "net.quaritor.mobicontrol.apiservice.comm.ICommApiService";

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements CommApiServiceInterface {

        /**
         * Construct the stub at attach it to the interface.
         */
        @SuppressWarnings("CTORINT")
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an net.quaritor.mobicontrol.apiservice.comm.CommApiServiceInterface
         * interface,
         * generating a proxy if needed.
         */
        public static CommApiServiceInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process returns its local object directly and skips parceling;
            // any other binder is wrapped in a proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CommApiServiceInterface))) {
                return ((CommApiServiceInterface) iin);
            }
            return new CommApiServiceInterface.Stub.Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user call codes carry the interface token, while system codes such as
            // INTERFACE_TRANSACTION arrive without one, so enforcing the token for them would
            // fail.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_executeCommand: {
                    // The int is read before the string, matching the proxy's write order;
                    // changing the order on one side only corrupts the arguments.
                    int commandId = data.readInt();
                    String content = data.readString();
                    boolean _result = this.executeCommand(commandId, content);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy treats any nonzero
                    // value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy2 implements CommApiServiceInterface {

            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean executeCommand(int commandId, String content) throws android.os.RemoteException {
                // Both parcels come from the pool and are returned in the finally block, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(commandId);
                    data.writeString(content);
                    this.remote.transact(TRANSACTION_executeCommand, data, reply, 0);
                    // An exception written by the remote side is rethrown here, before the result
                    // int is read.
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * This is the first and only call code, FIRST_CALL_TRANSACTION plus 0; Proxy2 sends it and
         * onTransact dispatches on it.
         */
        static final int TRANSACTION_executeCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Execute command.
     *
     * @param commandId The command ID.
     * @param content   The command content.
     * @return the result reported by the service.
     */
    boolean executeCommand(int commandId, String content) throws android.os.RemoteException;

    /**
     * This fallback does nothing: every command reports false, and it has no binder.
     */
    public static class DefaultImpl implements CommApiServiceInterface {

        @Override
        public boolean executeCommand(int commandId, String content) throws android.os.RemoteException {
            return false;
        }

        @SuppressWarnings("ReturnOfNull")
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
