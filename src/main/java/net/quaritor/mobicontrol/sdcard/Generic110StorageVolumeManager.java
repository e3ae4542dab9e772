/*
 * Adapts StorageVolumeManager to the public StorageVolume and StorageManager calls. Each method
 * forwards to the given volume or to the injected StorageManager and returns the answer unchanged,
 * so callers such as GenericSdCardManager read volumes, directories, states and flags through one
 * interface.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

public final class Generic110StorageVolumeManager implements StorageVolumeManager {
    private final StorageManager storageManager;

    @Inject
    public Generic110StorageVolumeManager(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public File getDirectory(StorageVolume storage) {
        return storage.getDirectory();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public String getState(StorageVolume storage) {
        return storage.getState();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public List<StorageVolume> getVolumes() {
        // Returns the volumes StorageManager reports for the calling app, in its order.
        return this.storageManager.getStorageVolumes();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public boolean isEmulated(StorageVolume storage) {
        return storage.isEmulated();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public boolean isPrimary(StorageVolume storage) {
        return storage.isPrimary();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public boolean isRemovable(StorageVolume storage) {
        return storage.isRemovable();
    }
}
