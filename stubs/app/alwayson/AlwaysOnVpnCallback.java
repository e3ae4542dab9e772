// Stand-in for the callback interface that the agent's companion VPN app (package net.quaritor.vpn) calls back on; only that app defines it.
package app.alwayson;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AlwaysOnVpnCallback extends IInterface {
    void onAlwaysOnEnabled() throws RemoteException;

    void onAlwaysOnDisabled() throws RemoteException;

    void onReleaseService() throws RemoteException;

    boolean enableAlwaysOnVpn(boolean restart) throws RemoteException;

    boolean disableAlwaysOnVpn() throws RemoteException;

    abstract class Stub extends Binder implements AlwaysOnVpnCallback {
        private static final String DESCRIPTOR = "app.alwayson.AlwaysOnVpnCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
