package net.quaritor.mobicontrol.sdcard;

import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.List;

import kotlin.Unit;

/**
 * Implementations may throw SdCardException from any operation they do not support. Callers must
 * handle it instead of assuming success.
 */
public interface StorageMountManager {

    /**
     * Initialize the mount service and register a listener that is notified of storage updates.
     *
     * @param onStorageUpdated callback notifies when storage updated
     * @throws SdCardException if initialization failed
     */
    void initMountService(kotlin.jvm.functions.Function0<kotlin.Unit> onStorageUpdated) throws SdCardException;

    /**
     * Format a volume at the given mount point.
     *
     * @param mountPoint The mount point of the device to format.
     * @return result of the format operation
     * @throws SdCardException if an error occurred
     */
    SdCardResult formatVolume(File mountPoint) throws SdCardException;

    /**
     * Mount a volume at the given mount point.
     *
     * @param mountPoint The mount point of the device to mount.
     * @return result of the mount operation
     * @throws SdCardException if an error occurred
     */
    SdCardResult mountVolume(File mountPoint) throws SdCardException;

    /**
     * Unmount a volume at the given mount point.
     *
     * @param mountPoint The mount point of the device to unmount.
     * @param graceful   Indicates stop users before unmounting
     * @throws SdCardException if an error occurred
     */
    void unmountVolume(File mountPoint, boolean graceful) throws SdCardException;

    /**
     * Gets the list of pids that have references to the storage device mounted at the mount point specified
     *
     * @param mountPoint The mounting mount point.
     * @return List of process ids of any process that has a reference to the given mount point.
     * @throws SdCardException if an error occurred
     */
    List<Integer> getStorageUsers(File mountPoint) throws SdCardException;
}
