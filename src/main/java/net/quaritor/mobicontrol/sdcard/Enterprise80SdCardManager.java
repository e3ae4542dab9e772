/*
 * Carries out the SD card manager's low-level storage work through the platform storage service
 * reached via the "mount" binder, seen as an IStorageManager. initMountService must run first: it
 * looks up the binder, wraps it, stores it in storageManager and registers an event listener, and
 * every other operation here reads that field. Format, mount, unmount and the storage-user query
 * go through Hidden27StorageMountManager.callByName by method name, while the volume list is
 * called directly on the interface. Each storage event the listener receives calls the base
 * class's updateListeners, whatever its arguments.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.DiskInfo;
import android.os.storage.IStorageEventListener;
import android.os.storage.IStorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.os.storage.VolumeRecord;

import com.google.inject.Inject;

import java.io.File;

import app.storage2.PathProvider;

import usb.control.UsbFunctionControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.TooManyMethods")
public class Enterprise80SdCardManager extends BaseEnterpriseSdCardManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise80SdCardManager.class);
    /**
     * Read once from the context at construction and passed on each getVolumeList call.
     */
    private final String packageName;
    private IStorageManager storageManager;

    @Inject
    Enterprise80SdCardManager(final ActivityManager activityManager, final PathProvider environment,
                              final Context context,
                              final StorageVolumeManager storageVolumeManager, UsbFunctionControl usbManager) {
        super(context, activityManager, environment, storageVolumeManager, usbManager);

        packageName = context.getPackageName();
    }

    @Override
    protected int doFormatVolume(File path) throws RemoteException {
        // The reflective result is cast to Integer, so a call that returns any other type throws
        // ClassCastException here.
        return (Integer) Hidden27StorageMountManager.callByName(getStorageManager(), "formatVolume", path.getPath());
    }

    @Override
    protected int[] doGetStorageUsers(File path) throws RemoteException {
        // Cast to int[] the same way; a null result passes the cast and reaches the caller as
        // null.
        return (int[]) Hidden27StorageMountManager.callByName(getStorageManager(), "getStorageUsers", path.getPath());
    }

    @Override
    protected int doMountVolume(File path) throws RemoteException {
        return (Integer) Hidden27StorageMountManager.callByName(getStorageManager(), "mountVolume", path.getPath());
    }

    @Override
    protected void doUnmountVolume(File path, boolean force) throws RemoteException {
        // Arguments go as path string, force flag and a fixed false; any return value is dropped.
        Hidden27StorageMountManager.callByName(getStorageManager(), "unmountVolume", path.getPath(), force, false);
    }

    /**
     * Looks the binder up by the service name "mount"; a null result is turned into
     * SdCardException by initMountService.
     */
    IBinder getMountServiceBinder() {
        return ServiceManager.getService("mount");
    }

    IStorageManager getStorageManager() {
        return storageManager;
    }

    /**
     * asInterface gives a proxy for a remote binder, or the local object if the binder lives in
     * this process.
     */
    IStorageManager getStorageManagerFromServiceBinder(IBinder mountServiceBinder) {
        return IStorageManager.Stub.asInterface(mountServiceBinder);
    }

    @Override
    protected StorageVolume[] getStorageVolumes() throws RemoteException {
        // Asks for the volumes visible to this process's uid and package, with flags 0.
        return getStorageManager().getVolumeList(android.os.Process.myUid(), packageName, 0);
    }

    @Override
    protected void initMountService() throws SdCardException {
        final IBinder service = getMountServiceBinder();

        if (service == null) {
            LOGGER.error("Can't get mount service");
            throw new SdCardException("Error getting MountService");
        }

        // Catching Exception wraps RemoteException and runtime failures from wrapping or
        // registering; Errors still propagate.
        try {
            storageManager = getStorageManagerFromServiceBinder(service);
            storageManager.registerListener(new Enterprise80StorageEventListener());
        } catch (final Exception e) {
            throw new SdCardException("Error registering Listener: Throwable", e);
        }
    }

    /**
     * Ignores what changed and only tells the base class's listeners to refresh, so any disk,
     * volume or state event causes the same update.
     */
    private class Enterprise80StorageEventListener extends IStorageEventListener.Stub {

        @Override
        public void onDiskDestroyed(DiskInfo disk) {
            updateListeners();
        }

        @Override
        public void onDiskScanned(DiskInfo disk, int i) {
            updateListeners();
        }

        @Override
        public void onStorageStateChanged(final String path, final String oldState, final String newState) {
            updateListeners();
        }

        @Override
        public void onUsbMassStorageConnectionChanged(final boolean connected) {
            updateListeners();
        }

        @Override
        public void onVolumeForgotten(String fsUuid) {
            updateListeners();
        }

        @Override
        public void onVolumeRecordChanged(VolumeRecord vol) {
            updateListeners();
        }

        @Override
        public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {
            updateListeners();
        }

    }
}
