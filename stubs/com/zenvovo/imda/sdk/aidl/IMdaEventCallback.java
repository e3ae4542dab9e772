// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: the event callback interface of the identity service.
package com.zenvovo.imda.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMdaEventCallback extends IInterface {
    void onEvent(int eventCode) throws RemoteException;

    abstract class Stub extends Binder implements IMdaEventCallback {
        private static final String DESCRIPTOR = "com.zenvovo.imda.sdk.aidl.IMdaEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMdaEventCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMdaEventCallback ? (IMdaEventCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
