// Stand-in for the callback interface of the accessibility plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports; Stub.asInterface finds only an object of this process.
package accessibility.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AccessibilityServiceCallback extends IInterface {

    // generic.mdm.GenericMdmCallback.
    void onServiceStateChanged(boolean isConnected) throws RemoteException;

    abstract class CallbackStub extends Binder implements AccessibilityServiceCallback {
        private static final String DESCRIPTOR = "accessibility.aidl.AccessibilityServiceCallback";

        public CallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccessibilityServiceCallback asInterface(IBinder binder) {
            return binder == null ? null : (AccessibilityServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
