/*
 * Defines the binder contract for running a script remotely and carries both sides of it. A
 * service returns a Stub subclass from onBind, and a client passes the IBinder it receives to
 * asInterface and calls runScript. Across processes the call goes through Proxy2, which writes the
 * interface token and the script into a parcel. It arrives in Stub.onTransact, which calls the
 * real runScript and writes back a null-marked ApiServiceScriptResult. Proxy2 and onTransact must
 * agree on the transaction code and on the order and markers of every value they write.
 */
package net.quaritor.mobicontrol.apiservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public interface IApiService extends android.os.IInterface {
    String DESCRIPTOR = "net.quaritor.mobicontrol.apiservice.ApiService";

    /*
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IApiService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this same object back to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IApiService interface,
         * generating a proxy if needed.
         */
        public static IApiService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside the owning process the binder is the stub itself and is returned directly,
            // skipping parceling; any other binder is wrapped in a proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IApiService))) {
                return ((IApiService) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Call transactions must start with the interface token written by the proxy;
                // enforceInterface rejects a parcel whose token differs.
                data.enforceInterface(DESCRIPTOR);
            }
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_runScript: {
                    String _arg0;
                    _arg0 = data.readString();
                    ApiServiceScriptResult _result = this.runScript(_arg0);
                    reply.writeNoException();
                    // Writes an int marker, then the result's fields after a 1, or a 0 alone for a
                    // null result, which readNullable decodes on the client side.
                    ParcelUtils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final int TRANSACTION_runScript = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy2 implements IApiService {
            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ApiServiceScriptResult runScript(String command) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ApiServiceScriptResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // Flags 0 make this a synchronous call: transact returns after the remote side
                    // has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_runScript, _data, _reply, 0);
                    // Rethrows an exception the remote side recorded; otherwise it consumes the
                    // header written by writeNoException before the result.
                    _reply.readException();
                    _result = ParcelUtils.readParcelable(_reply, ApiServiceScriptResult.CREATOR);
                } finally {
                    // Both parcels come from a pool and are returned in finally, also when
                    // transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    class ParcelUtils {
        static private <T extends android.os.Parcelable> void writeParcelable(Parcel out, T p, int flag) {
            writeNullable(out, p, flag);
        }

        static private <T extends android.os.Parcelable> void writeNullable(Parcel out, T p, int flags) {
            if (p != null) {
                out.writeInt(1);
                p.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

        static private <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return readNullable(in, creator);
        }

        static private <T> T readNullable(Parcel in, Parcelable.Creator<T> creator) {
            // Any non-zero marker means a value follows; 0 means the writer had null.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }

    ApiServiceScriptResult runScript(String command) throws android.os.RemoteException;

    /*
     * Implementation that does nothing and returns null.
     */
    class DefaultImpl implements IApiService {
        @Override
        public ApiServiceScriptResult runScript(String command) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
