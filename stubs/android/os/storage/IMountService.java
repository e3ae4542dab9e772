// Stand-in for a hidden framework interface that Android 15's android-all no longer holds (the storage service took its place).
package android.os.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMountService extends IInterface {
    int mountVolume(String mountPoint) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    int formatVolume(String mountPoint) throws RemoteException;

    int[] getStorageUsers(String path) throws RemoteException;

    StorageVolume[] getVolumeList(int uid, String packageName, int flags) throws RemoteException;

    void registerListener(IMountServiceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IMountService {
        private static final String DESCRIPTOR = "android.os.storage.IMountService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMountService ? (IMountService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
