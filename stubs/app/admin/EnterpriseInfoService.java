// Stand-in for the info service interface of the enterprise plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports.
package app.admin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface EnterpriseInfoService extends IInterface {

    // app.admin.EnterpriseInfoServiceConnection.
    String getVersion() throws RemoteException;

    boolean isCompatible() throws RemoteException;

    int[] getSupportedSdkVersions() throws RemoteException;

    // device.info.DeviceInfoClient.
    int[] getSupportedFeatures() throws RemoteException;

    String getAgentVersion() throws RemoteException;

    String getDeviceModel() throws RemoteException;

    abstract class Stub extends Binder implements EnterpriseInfoService {
        private static final String DESCRIPTOR = "app.admin.EnterpriseInfoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static EnterpriseInfoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EnterpriseInfoService ? (EnterpriseInfoService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
