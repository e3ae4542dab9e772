// Stand-in for a Zebra (Motorola Solutions) EMDK service interface, which only Zebra devices carry.
package com.motorolasolutions.emdk.proxyframework;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAppInstallerService extends IInterface {
    void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName) throws RemoteException;

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException;

    abstract class Stub extends Binder implements IAppInstallerService {
        private static final String DESCRIPTOR = "com.motorolasolutions.emdk.proxyframework.IAppInstallerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IAppInstallerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppInstallerService ? (IAppInstallerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
