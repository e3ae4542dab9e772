/*
 * Callback base for the accessibility service with an empty connection-state handler, so
 * subclasses override only what they need.
 */
package generic.mdm;

import android.os.RemoteException;

import accessibility.aidl.AccessibilityServiceCallback;

/**
 * Generic MDM callback stub
 */
public abstract class GenericMdmCallback extends AccessibilityServiceCallback.CallbackStub {

    @Override
    public void onServiceStateChanged(boolean isConnected) throws RemoteException {
    }
}
