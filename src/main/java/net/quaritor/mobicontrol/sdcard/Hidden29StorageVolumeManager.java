/*
 * Implements StorageVolumeManager with StorageManager.getVolumeList, StorageManager.getVolumeState
 * and StorageVolume.getPathFile. A volume's state is read through StorageManager by its path
 * string rather than from the volume itself; the other values pass through unchanged.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;

import kotlin.collections.ArraysKt;

import java.io.File;
import java.util.List;

public final class Hidden29StorageVolumeManager implements StorageVolumeManager {
    private final StorageManager storageManager;

    @Inject
    public Hidden29StorageVolumeManager(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public File getDirectory(StorageVolume storage) {
        return storage.getPathFile();
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public String getState(StorageVolume storage) {
        // The state is looked up by the volume's path string, so the answer reflects
        // StorageManager's current view of that path rather than anything held in the
        // StorageVolume object.
        return this.storageManager.getVolumeState(storage.getPath());
    }

    @Override // net.quaritor.mobicontrol.sdcard.StorageVolumeManager
    public List<StorageVolume> getVolumes() {
        StorageVolume[] volumeList = this.storageManager.getVolumeList();
        // ArraysKt.toList turns the array into a List in the same order, so StorageManager's
        // volume order is kept.
        return ArraysKt.toList(volumeList);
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
