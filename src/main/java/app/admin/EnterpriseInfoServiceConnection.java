/*
 * Keeps one process-wide binding helper for the enterprise information service and wraps its
 * remote calls so that a failed call returns null or false instead of throwing RemoteException.
 * getInstance creates the single instance on its first call. When the binding completes,
 * onServiceConnected logs the reported version and compatibility, and each of these goes back
 * through getService and the base-class lookup. isServiceCompatible returns true only when the
 * service reports itself compatible and its supported SDK list contains this device's level.
 */
package app.admin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class EnterpriseInfoServiceConnection extends EnterpriseSettingBase<EnterpriseInfoService> {

    private static final String TAG = "t";

    @SuppressLint("StaticFieldLeak")
    private static EnterpriseInfoServiceConnection instance;

    private EnterpriseInfoServiceConnection(Context context) {
        super(context, "SotiEnterpriseInfoService");
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance; only
     * the ctx of the first call reaches the constructor, and later arguments are ignored.
     */
    public static synchronized EnterpriseInfoServiceConnection getInstance(Context ctx) {

        if(instance == null)
            instance = new EnterpriseInfoServiceConnection(ctx);

        return instance;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);

        Log.i("acme-mdm-service", String.format("**** ACME MDM service version: %s ****", getServiceVersion()));
        Log.i("acme-mdm-service", String.format("**** ACME MDM service compatibility: %s ****", isServiceCompatible()));
    }

    @Override
    protected EnterpriseInfoService asInterface(IBinder iBinder) {
        return EnterpriseInfoService.Stub.asInterface(iBinder);
    }

    /**
     * Delegates to the base-class lookup with this connection; any RemoteException is left to the
     * caller, and the two wrappers below catch it.
     */
    public EnterpriseInfoService getService() throws RemoteException {
        return getServiceInterface(this);
    }

    /**
     * Returns null when the remote call fails, so the version line logged on connection can print
     * null.
     */
    public String getServiceVersion() {
        try {
            return getService().getVersion();
        } catch (RemoteException e) {
            Log.i("acme-mdm-service", String.format("[%s][getServiceVersion] Err=%s", TAG, e));
            return null;
        }
    }

    public boolean isServiceCompatible() {

        boolean compatible;

        try {
            compatible = getService().isCompatible();
        } catch (RemoteException e) {
            Log.i("acme-mdm-service", String.format("[%s][isServiceCompatible] Err=%s", TAG, e));
            compatible = false;
        }

        // The service must also list the SDK level of this device
        if(compatible) {

            final int hostSDKVersion = Build.VERSION.SDK_INT;

            // Starts empty so that a failed fetch below skips the loop and the method falls
            // through to false.
            int[] remoteSDKVersions = {};

            try {
                remoteSDKVersions = getService().getSupportedSdkVersions();
            } catch (RemoteException e) {
                Log.i("acme-mdm-service", String.format("[%s][isServiceCompatible] Err=%s", TAG, e));
            }

            // For example, with SDK_INT 30 and a remote list {28, 29, 30}, the third entry matches
            // and true is returned; a list {28, 29} ends the loop and reaches the false below.
            for(int versionFromList : remoteSDKVersions) {
                if(versionFromList == hostSDKVersion)
                    return true;
            }
        }

        // Reached when the service reports itself incompatible, when any remote call fails, or
        // when no listed level equals the device's.
        return false;
    }
}
