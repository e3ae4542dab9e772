/*
 * Abstract EnterpriseServiceCallback stub whose methods all do nothing, so subclasses override
 * only the callbacks they need. The deprecated isIntentHandled returns false unless overridden.
 */
package app.admin;

import android.content.Intent;
import android.os.RemoteException;

public abstract class ServiceCallbackAdapter extends EnterpriseServiceCallback.Stub {

    @Override
    public void onIntentBroadcast(Intent intent, String permission) throws RemoteException {
    }

    @Override
    public void onIntentReplay(String intent, int numOfReplays) throws RemoteException {
    }

    @Override
    @Deprecated
    public boolean isIntentHandled(String intent) throws RemoteException {
        return false;
    }

    @Override
    public void onOperationReported(final String packageName, final int type, final String operation, final String path,
                   long timestamp, final String reason) throws RemoteException {
    }
}
