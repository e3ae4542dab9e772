package app.lockdown2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.quaritor.snap.mcconnect.response.AIDLResponse;

/**
 * The callback through which the Snap agent's lockdown service reports the outcome of its
 * enrolment (LockdownService.setLockdownCallback); shaped as its neighbour LockdownAppliedCallback:
 * transaction code 1, the response after a 1/0 presence flag.
 */
public interface LockdownStateCallback extends IInterface {
    void onEnroll(AIDLResponse response) throws RemoteException;

    abstract class LockdownStateCallbackStub extends Binder implements LockdownStateCallback {
        private static final String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.IMCLockdownStateCallback";

        public LockdownStateCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LockdownStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof LockdownStateCallback) {
                return (LockdownStateCallback) iin;
            }
            return new LockdownStateCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onEnroll(data.readInt() != 0 ? AIDLResponse.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        private static final class LockdownStateCallbackProxy implements LockdownStateCallback {
            private final IBinder remote;

            LockdownStateCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEnroll(AIDLResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(response != null ? 1 : 0);
                    if (response != null) {
                        response.writeToParcel(data, 0);
                    }
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
