/*
 * Formats, mounts and unmounts volumes and lists a path's storage users through the platform's
 * IMountService binder, and forwards its listener events to a callback. initMountService must run
 * first. It gets the binder from ServiceFactory, wraps it with IMountService.Stub.asInterface,
 * stores it in mountService and registers a MountServiceListener. Until then, each volume
 * operation throws SdCardException with the null-service message. Each call passes the mount
 * point's path string, converts integer results through StorageResultConverter and wraps any
 * exception in SdCardException.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.IBinder;
import android.os.storage.DiskInfo;
import android.os.storage.IMountService;
import android.os.storage.IMountServiceListener;
import android.os.storage.VolumeInfo;
import android.os.storage.VolumeRecord;

import com.google.inject.Inject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Hidden25StorageMountManager implements StorageMountManager {

    public static final Companion Companion = new Companion(null);
    private static final Logger LOGGER = LoggerFactory.getLogger(Hidden25StorageMountManager.class);
    private static final String NULL_MOUNT_SERVICE = "MountService is null";

    private final ServiceFactory serviceFactory;
    /**
     * initMountService sets this before registering the listener, so it stays set even when
     * registration then fails.
     */
    private IMountService mountService;

    @Inject
    public Hidden25StorageMountManager(ServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    /**
     * Runs the action against the service, wrapping its failures and rejecting a missing service or result.
     */
    private final <R> R execute(IMountService service, Function1<? super IMountService, ? extends R> actionCallback) throws SdCardException {
        R result;
        if (service == null) {
            throw new SdCardException(NULL_MOUNT_SERVICE);
        }
        try {
            result = (R) actionCallback.invoke(service);
        } catch (Exception e) {
            throw new SdCardException(e);
        }

        if (result == null) {
            throw new SdCardException(NULL_MOUNT_SERVICE);
        }

        return result;
    }

    @Override
    public SdCardResult formatVolume(File mountPoint) throws SdCardException {
        IMountService it = mountService;
        if (it != null) {
            SdCardResult result;
            try {
                result = StorageResultConverter.INSTANCE.convert(it.formatVolume(mountPoint.getPath()));
            } catch (Exception e) {
                throw new SdCardException(e);
            }
            if (result != null) {
                return result;
            }
        }
        throw new SdCardException(NULL_MOUNT_SERVICE);
    }

    @Override
    public List<Integer> getStorageUsers(File mountPoint) throws SdCardException {
        IMountService it = mountService;
        if (it != null) {
            List<Integer> users;
            try {
                int[] storageUsers = it.getStorageUsers(mountPoint.getPath());
                if (storageUsers != null) {
                    users = ArraysKt.toList(storageUsers);
                    if (users == null) {
                        users = CollectionsKt.emptyList();
                    }
                } else {
                    users = CollectionsKt.emptyList();
                }
            } catch (Exception e) {
                throw new SdCardException(e);
            }
            if (users != null) {
                return users;
            }
        }
        throw new SdCardException(NULL_MOUNT_SERVICE);
    }

    @Override
    public void initMountService(Function0<Unit> onStorageUpdated) throws SdCardException {
        IBinder binder = serviceFactory.getMountService();

        if (binder == null) {
            LOGGER.error("Can't get mount service");
            throw new SdCardException("Error getting MountService");
        }

        IMountService it = IMountService.Stub.asInterface(binder);

        if (it == null) {
            throw new SdCardException("Error registering Listener");
        }

        mountService = it;

        try {
            // The registered listener runs onStorageUpdated for every event the service sends.
            it.registerListener(new MountServiceListener(onStorageUpdated));
        } catch (Exception e) {
            throw new SdCardException("Error registering Listener: Throwable", e);
        }
    }

    @Override
    public SdCardResult mountVolume(File mountPoint) throws SdCardException {
        IMountService it = mountService;
        if (it != null) {
            SdCardResult result;
            try {
                result = StorageResultConverter.INSTANCE.convert(it.mountVolume(mountPoint.getPath()));
            } catch (Exception e) {
                throw new SdCardException(e);
            }
            if (result != null) {
                return result;
            }
        }
        throw new SdCardException(NULL_MOUNT_SERVICE);
    }

    @Override
    public void unmountVolume(File mountPoint, boolean force) throws SdCardException {
        // Passes force through and false as the service's third flag. Nothing is returned, so only
        // an exception signals failure.
        IMountService it = mountService;

        if (it == null) {
            throw new SdCardException(NULL_MOUNT_SERVICE);
        }

        try {
            it.unmountVolume(mountPoint.getPath(), force, false);
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    /**
     * Has no members; it exists only as the type of the static Companion field.
     */
    public static final class Companion {
        private Companion() {

        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Ignores each event's details (disk, volume, record, paths, states, counts) and only calls
     * onStorageUpdated, so receivers must query storage again to learn what changed.
     */
    private static final class MountServiceListener extends IMountServiceListener.Stub {
        private final Function0<Unit> onStorageUpdated;

        public MountServiceListener(Function0<Unit> onStorageUpdated) {
            this.onStorageUpdated = onStorageUpdated;
        }

        public void onDiskDestroyed(DiskInfo disk) {
            onStorageUpdated.invoke();
        }

        public void onDiskScanned(DiskInfo disk, int volumeCount) {

            onStorageUpdated.invoke();
        }

        public void onStorageStateChanged(String path, String oldState, String newState) {

            onStorageUpdated.invoke();
        }

        public void onUsbMassStorageConnectionChanged(boolean connected) {
            onStorageUpdated.invoke();
        }

        public void onVolumeForgotten(String fsUuid) {

            onStorageUpdated.invoke();
        }

        public void onVolumeRecordChanged(VolumeRecord record) {

            onStorageUpdated.invoke();
        }

        public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {

            onStorageUpdated.invoke();
        }
    }
}
