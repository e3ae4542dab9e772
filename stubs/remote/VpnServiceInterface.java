// Stand-in for the VPN profile service interface of Pulse Secure's VPN app, under the name the agent imports; only that app carries the service.
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface VpnServiceInterface extends IInterface {
    int createConnection(String configuration) throws RemoteException;

    int removeConnection(String name) throws RemoteException;

    int startConnection(String name) throws RemoteException;

    int stopConnection(String name) throws RemoteException;

    int getState(String name) throws RemoteException;

    List<String> getAllConnections() throws RemoteException;

    String getErrorString(String name) throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceInterface {
        private static final String DESCRIPTOR = "remote.VpnServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static VpnServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof VpnServiceInterface ? (VpnServiceInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
