// Stand-in for a hidden framework interface that Android 15's android-all no longer holds (the storage service took its place).
package android.os.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMountServiceListener extends IInterface {
    void onUsbMassStorageConnectionChanged(boolean connected) throws RemoteException;

    void onStorageStateChanged(String path, String oldState, String newState) throws RemoteException;

    void onVolumeStateChanged(VolumeInfo volume, int oldState, int newState) throws RemoteException;

    void onVolumeRecordChanged(VolumeRecord record) throws RemoteException;

    void onVolumeForgotten(String fsUuid) throws RemoteException;

    void onDiskScanned(DiskInfo disk, int volumeCount) throws RemoteException;

    void onDiskDestroyed(DiskInfo disk) throws RemoteException;

    abstract class Stub extends Binder implements IMountServiceListener {
        private static final String DESCRIPTOR = "android.os.storage.IMountServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMountServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMountServiceListener ? (IMountServiceListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
