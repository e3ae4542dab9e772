/*
 * Carries out the SD card manager's low-level storage work through the platform "mount" service,
 * seen as IMountService, and calls its methods directly. initMountService must run first: it
 * fetches the binder, wraps it into mountService and registers a listener, and every other
 * operation dereferences that field. Each listener callback, whatever its arguments, calls
 * updateListeners from the base class.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.DiskInfo;
import android.os.storage.IMountService;
import android.os.storage.IMountServiceListener;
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
public class EnterpriseSdCardManager extends BaseEnterpriseSdCardManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseSdCardManager.class);

    /**
     * Kept so the package name can be read on each getVolumeList call.
     */
    private final Context context;
    /**
     * Null until initMountService gets past the null-binder check; it stays set even when listener
     * registration fails afterwards.
     */
    private IMountService mountService;

    @Inject
    protected EnterpriseSdCardManager(final Context context, final ActivityManager activityManager,
                                      final PathProvider environment,
                                      final StorageVolumeManager storageVolumeManager,
                                      final UsbFunctionControl usbManager) {
        super(context, activityManager, environment, storageVolumeManager, usbManager);
        this.context = context;
    }

    @Override
    protected int doFormatVolume(final File path) throws RemoteException {
        return mountService.formatVolume(path.getPath());
    }

    @Override
    protected int[] doGetStorageUsers(final File path) throws RemoteException {
        return mountService.getStorageUsers(path.getPath());
    }

    @Override
    protected int doMountVolume(final File path) throws RemoteException {
        return mountService.mountVolume(path.getPath());
    }

    @Override
    protected void doUnmountVolume(final File path, final boolean force) throws RemoteException {
        // Passes the force flag plus a fixed false third argument; the service returns nothing to
        // check.
        mountService.unmountVolume(path.getPath(), force, false);
    }

    @Override
    protected StorageVolume[] getStorageVolumes() throws RemoteException {
        // Requests the volumes visible to this process's uid and package, with flags 0.
        return mountService.getVolumeList(android.os.Process.myUid(), context.getPackageName(), 0);
    }

    @Override
    protected void initMountService() throws SdCardException {
        final IBinder service = ServiceManager.getService("mount");

        if (service == null) {
            LOGGER.error("Can't get mount service");
            throw new SdCardException("Error getting MountService");
        }

        // Assigned before the try block, so a failed registerListener still leaves a usable
        // mountService.
        mountService = IMountService.Stub.asInterface(service);

        try {
            mountService.registerListener(new MountServiceListener());
        } catch (final RemoteException e) {
            throw new SdCardException("Error listing mounts: RemoteException", e);
        } catch (final NoSuchMethodError e) {
            throw new SdCardException("Error listing mounts: NoSuchMethodError", e);
        } catch (final Exception e) {
            throw new SdCardException("Error listing mounts: Throwable", e);
        }
    }

    private class MountServiceListener extends IMountServiceListener.Stub {

        public void onDiskDestroyed(DiskInfo diskInfo) {
            updateListeners();
        }

        public void onDiskScanned(DiskInfo diskInfo, int i) {
            updateListeners();
        }

        public void onStorageStateChanged(final String path, final String oldState, final String newState) {
            updateListeners();
        }

        public void onUsbMassStorageConnectionChanged(final boolean connected) {
            updateListeners();
        }

        public void onVolumeForgotten(String fsUuid) {
            updateListeners();
        }

        public void onVolumeRecordChanged(VolumeRecord volumeRecord) {
            updateListeners();
        }

        public void onVolumeStateChanged(VolumeInfo volumeInfo, int i, int i1) {
            updateListeners();
        }

    }

}
