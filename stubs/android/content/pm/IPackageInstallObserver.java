// Stand-in for a hidden framework interface that Android 15's android-all no longer holds (IPackageInstallObserver2 took its place).
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IPackageInstallObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPackageInstallObserver ? (IPackageInstallObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
