package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.List;

/**
 * Provides API access for managing SD Cards.
 */
public interface SdCardManager {
    /**
     * add a mount point into this manager's list of mount points. mount point represents device's external storage absolute path.
     *
     * @param dir directory for the mount point
     */
    void addMountPoint(File dir);

    /**
     * Enables an external storage {@link SdCardStateListener sd card listener}.
     *
     * @param listener The listener that will be invoked when state changes are detected.
     */
    void addSdCardStateListener(SdCardStateListener listener) throws SdCardException;

    /**
     * Disables USB share.
     */
    void disableUsbShare() throws SdCardException;

    /**
     * Enables USB share.
     */
    void enableUsbShare() throws SdCardException;

    /**
     * Formats the storage at the given mount point.
     *
     * @param mountPoint card's mount point.
     * @return result of the format operation
     */
    SdCardResult format(File mountPoint) throws SdCardException;

    /**
     * Gets a default SdCard based on default storage location
     *
     * @return default storage mount point
     * @throws SdCardException if an error occurred
     */
    SdCardMount getDefaultMount() throws SdCardException;

    /**
     * Gets list of directories calculated from external storage file dirs.
     *
     * @return the directory with multiple entries
     */
    List<File> getExternalEnvironmentStorageDirs() throws SdCardException;

    /**
     * get external-files-directory list as File array.
     *
     * @return external files directory
     */
    File[] getExternalFilesDirs() throws SdCardException;

    /**
     * Gets a list of attached SD cards.
     *
     * @return the collection of SD cards
     * @throws SdCardException if an error occurred
     */
    List<SdCardMount> getMounts() throws SdCardException;

    /**
     * Gets the state of the SD Card.
     *
     * @param mountPoint card's mount point.
     * @return state of the external storage device
     * @throws SdCardException if reading the state failed
     */
    SdCardState getSdCardState(File mountPoint) throws SdCardException;

    /**
     * Queries if a non-emulated external storage is present. Emulated storage is not considered.
     *
     * @throws SdCardException if an error occurred
     */
    boolean hasNonEmulatedStorage() throws SdCardException;

    /**
     * Queries if there is a removable storage in the system.
     *
     * @throws SdCardException if an error occurred
     */
    boolean hasRemovableStorage() throws SdCardException;

    /**
     * Queries if there is a removal mount in the system.
     *
     * @throws SdCardException if an error occurred
     */
    boolean hasRemovalMounts() throws SdCardException;

    /**
     * Checks if directory is an emulated one.
     *
     * @param dir directory to check
     * @return true if emulated mount
     */
    boolean isMountEmulated(File dir) throws SdCardException;

    /**
     * Checks if directory is a removable one.
     *
     * @param dir directory to check
     * @return true if directory is a removable one
     */
    boolean isMountRemovable(File dir) throws SdCardException;

    /**
     * Return whether the mount point is read only mounted.
     *
     * @param mountPoint card's mount point.
     * @return boolean read-only status
     * @throws SdCardException if reading the storage failed
     */
    boolean isMountedReadOnly(File mountPoint) throws SdCardException;

    /**
     * Queries if external storage is emulated or physical external SDCARD
     *
     * @return true if emulated state is enabled otherwise false
     */
    boolean isStorageEmulated() throws SdCardException;

    /**
     * Queries if the USB cable is connected to usb share mode.
     *
     * @return true if the usb cable is connected.
     */
    boolean isUsbShareConnected() throws SdCardException;

    /**
     * Queries if usb mass storage is enabled.
     *
     * @return true if the usb mass storage is enabled
     * @throws SdCardException in case of a storage error
     */
    boolean isUsbShareEnabled() throws SdCardException;

    /**
     * Mount a volume at the given mount point. The caller is responsible
     * for handling errors such as notifying the user, logging, etc.
     *
     * @param mountPoint The mount point of the device to mount.
     * @return result of the mount operation
     */
    SdCardResult mount(File mountPoint) throws SdCardException;

    /**
     * mount all volumes
     *
     * @throws SdCardException in case of a storage error
     */
    void mountAll() throws SdCardException;

    /**
     * Disables a defined {@link SdCardStateListener sd card listener}.
     *
     * @param listener The listener that was previously added.
     */
    void removeSdCardStateListener(SdCardStateListener listener) throws SdCardException;

    /**
     * Unmount a volume at the given mount point. The caller is responsible
     * for handling errors such as notifying the user, logging, etc.
     *
     * @param mountPoint The mount point of the device to unmount.
     * @param stopUsers  Indicates if processes using the storage should be stopped before unmounting
     * @throws SdCardException if an error occurred
     */
    void unmount(File mountPoint, boolean stopUsers) throws SdCardException;

    /**
     * Unmount all volumes
     *
     * @throws SdCardException the storage exception
     */
    void unmountAll() throws SdCardException;

}
