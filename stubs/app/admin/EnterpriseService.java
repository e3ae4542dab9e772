// Stand-in for the service interface of the enterprise plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports.
package app.admin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface EnterpriseService extends IInterface {

    // Mobile data (mobiledata2.ServiceMobileDataController).
    boolean setMobileData(boolean enabled) throws RemoteException;

    // The system locale (locale.ContextLocaleManager).
    boolean applySystemLocale(String language, String country, String variant) throws RemoteException;

    abstract class Stub extends Binder implements EnterpriseService {
        private static final String DESCRIPTOR = "app.admin.EnterpriseService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static EnterpriseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EnterpriseService ? (EnterpriseService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
