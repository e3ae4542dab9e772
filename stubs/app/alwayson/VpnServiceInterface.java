// Stand-in for the service interface of the agent's companion VPN app (package net.quaritor.vpn), under the name the agent uses; only that app carries the service.
package app.alwayson;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VpnServiceInterface extends IInterface {
    void registerCallback(AlwaysOnVpnCallback callback) throws RemoteException;

    void onNetworkChanged() throws RemoteException;

    void wipe() throws RemoteException;

    abstract class Stub extends Binder implements VpnServiceInterface {
        private static final String DESCRIPTOR = "app.alwayson.VpnServiceInterface";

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
