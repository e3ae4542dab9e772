package net.quaritor.mobicontrol.sdcard;

import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

/**
 * Read-only view of storage volumes. Each query takes a volume from getVolumes(); the list
 * reflects volumes attached at call time and may change afterwards, so results should not be
 * cached across storage events.
 */
public interface StorageVolumeManager {

    /**
     * Returns a list scanned volumes
     * @return Return a list of all currently attached storage volumes.
     * 
     */
    List<StorageVolume> getVolumes();

    /**
     * Returns the current state for the specified volume
     * @param volume A Storage Volume
     * @return Returns the current state for the volume
     * 
     */
    String getState(StorageVolume volume);

    /**
     * Returns whether or not the specified volume is emulated
     * @param volume Storage Volume
     * @return True if storage is emulated
     */
    boolean isEmulated(StorageVolume volume);

    /**
     * Returns whether or not the specified volume is the primary storage
     * @param volume Storage Volume
     * @return True if the volume is the primary storage
     */
    boolean isPrimary(StorageVolume volume);

    /**
     * Returns whether or not the specified volume is removable
     * @param volume Storage Volume
     * @return  True if volume is removable
     */
    boolean isRemovable(StorageVolume volume);

    /**
     * Returns the directory of the specified volume
     * @param volume  Storage Volume
     * @return Directory of the specified volume
     */
    File getDirectory(StorageVolume volume);
}
