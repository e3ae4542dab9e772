// Stand-in for the client of LG's MDM service (an outside service that only LG devices carry), under the name the agent imports: no LG service here, so every call fails as a remote call to a missing service does.
package lg.service;

import android.content.Context;
import android.os.RemoteException;

public final class LgService {
    private static LgService instance;

    private LgService() {
    }

    public static synchronized LgService getInstance(Context context) {
        if (instance == null) {
            instance = new LgService();
        }
        return instance;
    }

    public Service getService() throws RemoteException {
        throw new RemoteException("LG MDM service is not available");
    }

    /** The service's calls that lg.policy.LgAdminPolicy and GalbeRiaPolicy make. */
    public interface Service {
        void setAdminEnabled(boolean enabled) throws RemoteException;

        boolean isAdminEnabled() throws RemoteException;

        int mdm10getAllowBluetooth() throws RemoteException;

        void mdm10setAllowBluetooth(int state) throws RemoteException;

        boolean mdm20getAllowMockLocation() throws RemoteException;

        void mdm20setAllowMockLocation(boolean allow) throws RemoteException;

        boolean mdm20getEnforceGPSLocationEnabled() throws RemoteException;

        void mdm20setEnforceGPSLocationEnabled(boolean enforce) throws RemoteException;

        int mdm20getWiFiSecurityLevel() throws RemoteException;

        void mdm20setWiFiSecurityLevel(int level) throws RemoteException;
    }
}
