// Stand-in for the admin service interface of the agent's admin service app (an outside app that only devices with it carry), under the name the agent imports; Stub.asInterface finds only an object of this process.
package adminservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AdminService extends IInterface {

    // soti.admin.AdminPolicy.
    void setEnabled(boolean enabled) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements AdminService {
        private static final String DESCRIPTOR = "adminservice.AdminService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdminService asInterface(IBinder binder) {
            return binder == null ? null : (AdminService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
