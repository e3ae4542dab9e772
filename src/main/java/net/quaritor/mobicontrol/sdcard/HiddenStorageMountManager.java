/*
 * Adapts the platform storage-manager binder to the StorageMountManager contract. initMountService
 * gets the "mount" service binder through ServiceFactory, wraps it as an IStorageManager, and
 * registers a listener that StorageVolumeListenerFactory builds around the caller's update
 * callback. Format, mount, unmount and storage-user queries do no work here: each one throws
 * SdCardException, so listener registration is the only operation that succeeds.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.IBinder;
import android.os.storage.IStorageManager;

import com.google.inject.Inject;

import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

public final class HiddenStorageMountManager implements StorageMountManager {
    /**
     * Message shared by every operation that throws as unsupported.
     */
    static final private String OPERATION_UNSUPPORTED = "Operation unsupported";
    private static final Logger LOGGER = LoggerFactory.getLogger(HiddenStorageMountManager.class);
    private final StorageVolumeListenerFactory storageListenerFactory;
    private final ServiceFactory serviceFactory;

    @Inject
    public HiddenStorageMountManager(StorageVolumeListenerFactory storageListenerFactory, ServiceFactory serviceFactory) {
        this.storageListenerFactory = storageListenerFactory;
        this.serviceFactory = serviceFactory;
    }

    @Override
    public void initMountService(kotlin.jvm.functions.Function0<kotlin.Unit> onStorageUpdated)throws SdCardException {
        // A null binder means the service lookup failed, so it fails early, before asInterface is
        // reached.
        IBinder mountBinder = serviceFactory.getMountService();
        if (mountBinder == null) {
            LOGGER.error("Can't get mount service");
            throw new SdCardException("Error getting MountService");
        }
        IStorageManager storageManager = IStorageManager.Stub.asInterface(mountBinder);
        if (storageManager == null) {
            throw new SdCardException("Error registering Listener");
        }
        try {
            // Any exception from building or registering the listener, including a remote failure,
            // is wrapped in SdCardException with its cause kept.
            storageManager.registerListener(storageListenerFactory.create(onStorageUpdated));
        } catch (Exception e) {
            throw new SdCardException("Error registering Listener: Throwable", e);
        }
    }

    @Override
    public SdCardResult formatVolume(File mountPoint) throws SdCardException {
        throw new SdCardException(OPERATION_UNSUPPORTED);
    }

    @Override
    public SdCardResult mountVolume(File mountPoint) throws SdCardException {
        throw new SdCardException(OPERATION_UNSUPPORTED);
    }

    @Override
    public void unmountVolume(File mountPoint, boolean gracefully) throws SdCardException {
        // Delegates to the Void-returning variant, so both entry points end in the same
        // unsupported exception.
        unmountVolumeInternal(mountPoint, gracefully);
    }

    public Void unmountVolumeInternal(File mountPoint, boolean gracefully) throws SdCardException {
        throw new SdCardException(OPERATION_UNSUPPORTED);
    }

    @Override
    public List<Integer> getStorageUsers(File mountPoint) throws SdCardException {
        throw new SdCardException(OPERATION_UNSUPPORTED);
    }
}
