/*
 * Defines a one-method binder callback that carries an AIDLResponse from one process to another.
 * On the sending side LockdownAppliedCallbackProxy writes the response into a Parcel and transacts
 * on a remote IBinder. On the receiving side LockdownAppliedCallbackStub.onTransact reads it back
 * and calls the concrete onLockdownApplied. asInterface returns the local object when the binder
 * lives in this process and wraps it in a proxy otherwise. A static default implementation,
 * settable once, receives the call when the remote binder does not handle the transaction code.
 */
package app.lockdown2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.AIDLResponse;

public interface LockdownAppliedCallback extends IInterface {
    void onLockdownApplied(AIDLResponse response) throws RemoteException;

    /**
     * No-op implementation: onLockdownApplied ignores its argument, and asBinder returns null, so
     * an instance cannot be written into a Parcel as a live callback.
     */
    static class EmptyLockdownAppliedCallback implements LockdownAppliedCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // app.lockdown2.LockdownAppliedCallback
        public void onLockdownApplied(AIDLResponse response) {
        }
    }

    abstract class LockdownAppliedCallbackStub extends Binder implements LockdownAppliedCallback {
        private static final String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.IMCLockdownAppliedCallback";
        /**
         * Wire value shared by proxy and stub. If one side changes it alone, the call reaches
         * Binder.onTransact instead, which does not handle it, and the caller's transact returns
         * false.
         */
        static final int TRANSACTION_onLockdownApplied = 1;

        public LockdownAppliedCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LockdownAppliedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives back an object only when attachInterface registered one
            // under the same descriptor in this process; in that case calls go straight to it with
            // no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof LockdownAppliedCallback)) {
                return new LockdownAppliedCallbackProxy(obj);
            }
            return (LockdownAppliedCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onLockdownApplied) {
                // enforceInterface consumes and checks the interface token the proxy wrote first,
                // so it must run before the flag and response are read.
                data.enforceInterface(DESCRIPTOR);
                // The leading int is a presence flag: the proxy writes 1 followed by the response
                // fields, or 0 for a null response, which arrives here as null.
                onLockdownApplied(data.readInt() != 0 ? AIDLResponse.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class LockdownAppliedCallbackProxy implements LockdownAppliedCallback {
            public static LockdownAppliedCallback defaultImpl;
            private IBinder remote;

            public LockdownAppliedCallbackProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return LockdownAppliedCallbackStub.DESCRIPTOR;
            }

            @Override // app.lockdown2.LockdownAppliedCallback
            public void onLockdownApplied(AIDLResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownAppliedCallbackStub.DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false only when the remote did not handle the code. Only
                    // then, and only if a default implementation is registered, is the call
                    // rerouted to it. Otherwise readException rethrows any exception the remote
                    // stub recorded in the reply.
                    if (this.remote.transact(LockdownAppliedCallbackStub.TRANSACTION_onLockdownApplied, data, reply, 0) || LockdownAppliedCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownAppliedCallbackStub.getDefaultImpl().onLockdownApplied(response);
                    }
                } finally {
                    // Both parcels are returned to the pool in finally, so they are freed even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static LockdownAppliedCallback getDefaultImpl() {
            return LockdownAppliedCallbackProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(LockdownAppliedCallback impl) {
            // Registration is one-shot: once a default exists, every later call throws, even with
            // null. A null first call returns false and leaves the slot empty.
            if (LockdownAppliedCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                LockdownAppliedCallbackProxy.defaultImpl = impl;
                return true;
            }
        }
    }
}
