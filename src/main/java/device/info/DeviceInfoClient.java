/*
 * Queries device details through a shared enterprise info service connection and builds the
 * enterprise package name. Each query forwards to the remote service and wraps a RemoteException
 * in a TimeoutFailure, so callers handle one checked type.
 */
package device.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;

import app.admin.EnterpriseInfoServiceConnection;

import error.wrapper.TimeoutFailure;

public class DeviceInfoClient {
    private final EnterpriseInfoServiceConnection service;

    public DeviceInfoClient(Context context) {
        this.service = EnterpriseInfoServiceConnection.getInstance(context);
    }

    public static String buildPackageName(Context context) {
        // Non-debuggable builds reuse the last segment of the app's package name
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            String packageN = context.getPackageName();
            return "net.quaritor.mobicontrol.enterprise" + packageN.substring(packageN.lastIndexOf(46), packageN.length());
        }
        // Debuggable builds always get the fixed debug suffix, whatever their own package name.
        return "net.quaritor.mobicontrol.enterprise" + ".debug";
    }

    public int[] getSupportedFeatures() throws TimeoutFailure {
        try {
            return this.service.getService().getSupportedFeatures();
        } catch (RemoteException ex) {
            throw new TimeoutFailure(ex);
        }
    }

    public String getAgentVersion() throws TimeoutFailure {
        try {
            return this.service.getService().getAgentVersion();
        } catch (RemoteException ex) {
            throw new TimeoutFailure(ex);
        }
    }

    public String getDeviceModel() throws TimeoutFailure {
        try {
            return this.service.getService().getDeviceModel();
        } catch (RemoteException ex) {
            throw new TimeoutFailure(ex);
        }
    }
}
