/*
 * Defines a Binder callback that carries a SnapAppInstallStatus across processes, plus a
 * do-nothing local implementation. On the calling side, asInterface wraps a remote IBinder in the
 * proxy. The proxy's onInstallStatus marshals the status into a Parcel and calls transact. On the
 * receiving side, the abstract stub's onTransact unmarshals the status and calls the subclass's
 * onInstallStatus. Proxy and stub must agree on the descriptor, the transaction code and the
 * parcel layout: interface token, then an int presence flag, then the status only when the flag is
 * 1.
 */
package app.snap.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.SnapAppInstallStatus;

/**
 * Binder interface for Snap app install status callbacks.
 */
public interface SnapAppInstallCallback extends IInterface {
    void onInstallStatus(SnapAppInstallStatus status) throws RemoteException;

    /**
     * Ignores every status and returns no binder, so it can stand in where no IPC peer exists.
     */
    static class NoOpSnapAppInstallCallback implements SnapAppInstallCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onInstallStatus(SnapAppInstallStatus status){

        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class SnapAppInstallCallbackStub extends Binder implements SnapAppInstallCallback {
        /**
         * Code the proxy sends and onTransact matches; both sides must use the same value.
         */
        static final int TRANSACTION_onInstallStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Interface token written by the proxy, checked by enforceInterface and used as the
         * queryLocalInterface key, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "net.quaritor.snap.mcconnect.apppolicy.ISnapAppInstallCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public SnapAppInstallCallbackStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a SnapAppInstallCallback interface,
         * generating a proxy if needed.
         */
        public static SnapAppInstallCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder lives in this process, so calls go
            // straight to it without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SnapAppInstallCallback))) {
                return ((SnapAppInstallCallback) iin);
            }
            return new SnapAppInstallCallbackStub.SnapAppInstallCallbackProxy(obj);
        }

        public static SnapAppInstallCallback getDefaultImpl() {
            return SnapAppInstallCallbackStub.SnapAppInstallCallbackProxy.defaultImpl;
        }

        /**
         * Accepts only the first non-null implementation: null returns false and changes nothing,
         * and any call after one is set throws IllegalStateException.
         */
        public static boolean setDefaultImpl2(SnapAppInstallCallback impl) {
            if (SnapAppInstallCallbackProxy.defaultImpl == null) {
                if ((impl != null)) {
                    SnapAppInstallCallbackStub.SnapAppInstallCallbackProxy.defaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Framework descriptor query, answered without enforcing the interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onInstallStatus: {
                    // Rejects a parcel whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    SnapAppInstallStatus _arg0;
                    // Reads the presence flag written by the proxy: 0 yields a null status, and
                    // any other value means a parcelled status follows.
                    if ((0 != data.readInt())) {
                        _arg0 = SnapAppInstallStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onInstallStatus(_arg0);
                    // Writes the no-exception header that the proxy's readException expects to
                    // find first in the reply.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Proxy implementation class.
         */
        public static class SnapAppInstallCallbackProxy implements SnapAppInstallCallback {
            /**
             * Process-wide fallback set through setDefaultImpl2, used when transact reports that
             * the call was not handled.
             */
            public static SnapAppInstallCallback defaultImpl;
            private android.os.IBinder remote;

            public SnapAppInstallCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onInstallStatus(final SnapAppInstallStatus status) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including exceptions.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((status != null)) {
                        _data.writeInt(1);
                        status.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that waits for the reply; a false result
                    // means the remote side did not handle the code.
                    boolean _status = this.remote.transact(SnapAppInstallCallbackStub.TRANSACTION_onInstallStatus, _data, _reply, 0);
                    // When transact returns false and a default exists, the status goes to that
                    // default and the reply is never read; with no default, readException still
                    // runs.
                    if (!_status && SnapAppInstallCallbackStub.getDefaultImpl() != null) {
                        SnapAppInstallCallbackStub.getDefaultImpl().onInstallStatus(status);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
