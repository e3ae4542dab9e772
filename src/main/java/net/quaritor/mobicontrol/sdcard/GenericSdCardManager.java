/*
 * Reports the app's SD card and external storage on top of StorageVolumeManager and
 * android.os.Environment. Operations that change storage return failure or false, or do nothing.
 * getMounts asks the volume manager for volumes and keeps those whose state equals the mounted
 * state name. It wraps each directory in an SdCardMount whose emulated and removable flags come
 * from Environment. The has-storage queries rescan that list on every call.
 * getExternalEnvironmentStorageDirs uses the mutable mountPoints list, which addMountPoint also
 * fills, as shared state and turns it into storage root directories.
 */
package net.quaritor.mobicontrol.sdcard;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageVolume;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic SD card manager; formatting, mounting and USB sharing are not supported.
 */
public class GenericSdCardManager implements SdCardManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericSdCardManager.class);

    /**
     * These raw state strings are matched literally in getSdCardState and count as removed,
     * alongside Environment.MEDIA_REMOVED.
     */
    private static final String CARD_BAD_REMOVAL = "bad_removal";
    private static final String CARD_EJECTED = "eject";

    private final Context context;
    private final PathProvider environment;
    private final StorageVolumeManager storageVolumeManager;
    /**
     * getExternalEnvironmentStorageDirs reassigns this list rather than clearing it whenever any
     * volume reports mounted, so entries added by addMountPoint are dropped at that point.
     */
    private List<SdCardMount> mountPoints;

    @Inject
    protected GenericSdCardManager(final Context context,
                                   final PathProvider environment,
                                   final StorageVolumeManager storageVolumeManager) {
        this.context = context;
        this.environment = environment;
        this.storageVolumeManager = storageVolumeManager;
        this.mountPoints = new LinkedList<SdCardMount>();
    }

    private static File getStorageFile(final String path) {
        return new File(path);
    }

    /**
     * For each mount with a non-null, removable path, keeps the text before the first "/Android".
     * For example, /storage/ABCD-1234/Android/data/pkg/files becomes /storage/ABCD-1234, and a
     * path without "/Android" is kept whole. The PathProvider's sdcard directory is always
     * appended last, so the result is never empty.
     */
    private List<File> findRootDirOfExternalStorage(final List<SdCardMount> sdCardMounts) throws SdCardException {
        List<File> rootDirOfExternalStorage = new ArrayList<File>();
        for (SdCardMount mount : sdCardMounts) {
            File mountPoint = mount.getMountPoint();

            if (mountPoint != null) {
                String[] splitFilePath = mount.getMountPoint().getPath().split("/Android");

                if (isMountRemovable(mount.getMountPoint())) {
                    File rootDir = getStorageFile(splitFilePath[0]);
                    rootDirOfExternalStorage.add(rootDir);
                }
            }
        }

        File rootDir = environment.getSdcardDirectory();
        rootDirOfExternalStorage.add(rootDir);

        return rootDirOfExternalStorage;
    }

    private SdCardMount getMount(File mount) {
        // Sets the emulated flag to false and the removable flag to true without asking
        // Environment. It is used for paths added by hand or taken from getExternalFilesDirs.
        return new SdCardMount(this, mount, false, true);
    }

    private SdCardMount getSdCardMount(final File mount) throws SdCardException {
        // Both flags come from Environment, so a path Environment rejects yields false for each
        // (see isMountEmulated and isMountRemovable).
        return new SdCardMount(this, mount, isMountEmulated(mount), isMountRemovable(mount));
    }

    private boolean isVolumeMounted(StorageVolume volume) {
        String state = storageVolumeManager.getState(volume);
        LOGGER.debug("Mount: {}, State: {}", storageVolumeManager.getDirectory(volume), state);
        // A volume counts only when its state string exactly equals SD_CARD_MOUNTED's name; every
        // other state leaves it out of getMounts.
        return SdCardState.SD_CARD_MOUNTED.getName().equals(state);
    }

    @Override
    public void addMountPoint(final File mountPoint) {
        // The mount is added only when no equal SdCardMount is already present, as judged by that
        // class's equals.
        SdCardMount sdCardMount = getMount(mountPoint);
        if (!mountPoints.contains(sdCardMount)) {
            mountPoints.add(sdCardMount);
        }
    }

    @Override
    public void addSdCardStateListener(final SdCardStateListener listener) throws SdCardException {
        // no-op
    }

    @Override
    public SdCardResult format(final File mount) throws SdCardException {
        return SdCardResult.SD_CARD_RESULT_FAILED;
    }

    @Override
    public SdCardMount getDefaultMount() throws SdCardException {
        // Context.getExternalFilesDir(null) can return null when primary external storage is
        // unavailable, and that value is passed on as the mount.
        return getSdCardMount(context.getExternalFilesDir(null));
    }

    protected File getDirectory(final StorageVolume volume) {
        return storageVolumeManager.getDirectory(volume);
    }

    @Override
    public List<File> getExternalEnvironmentStorageDirs() throws SdCardException {
        // When no volume reports mounted, the app's external files directories not yet present
        // are appended to whatever mountPoints already holds. Otherwise the list is replaced by
        // the current mounts.
        if (getMounts().isEmpty()) {
            File[] externalFiles = getExternalFilesDirs();
            for (File storageFile : externalFiles) {
                // containsMountPoint compares raw Files and treats null as equal to null, so a
                // null entry for unavailable storage is added only once.
                // findRootDirOfExternalStorage later skips it.
                if (!containsMountPoint(storageFile)) {
                    mountPoints.add(getMount(storageFile));
                }
            }
        } else {
            // getMounts runs a second time here, so the stored list reflects volume state at this
            // moment, not at the emptiness check above.
            mountPoints = getMounts();
        }

        return findRootDirOfExternalStorage(mountPoints);
    }

    @Override
    public File[] getExternalFilesDirs() throws SdCardException {
        // Index 0 is the app's directory on primary storage and later entries are on other shared
        // storage devices; any entry may be null while its device is unavailable.
        return ContextCompat.getExternalFilesDirs(context,
                null);
    }

    protected List<SdCardMount> getMountPoints() {
        return mountPoints;
    }

    private boolean containsMountPoint(final File file) {
        // Unlike addMountPoint, matches on the wrapped File only, ignoring the SdCardMount flags.
        for (SdCardMount mount : mountPoints) {
            File existing = mount.getMountPoint();
            if (file == null ? existing == null : file.equals(existing)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<SdCardMount> getMounts() throws SdCardException {
        // Builds a fresh list from live volume state on each call. Only the directory comes from
        // the volume; the emulated and removable flags are then taken from Environment for that
        // path.
        List<SdCardMount> ret = new ArrayList<SdCardMount>();
        for (final StorageVolume volume : getVolumes()) {
            final boolean volumeMounted = isVolumeMounted(volume);
            if (volumeMounted) {
                ret.add(getSdCardMount(getDirectory(volume)));
            }
            LOGGER.debug("Volume: {}, Mounted?: {}", volume, volumeMounted);
        }
        return ret;
    }

    @Override
    public SdCardState getSdCardState(final File mount) throws SdCardException {
        // Maps Environment's state for this path. removed, eject and bad_removal give REMOVED;
        // unmounted gives UNMOUNTED; mounted and mounted_ro both give MOUNTED; shared gives
        // USB_SHARED. Anything else, such as checking or nofs, gives UNKNOWN.
        final String externalStorageState = Environment.getExternalStorageState(mount);
        if (Environment.MEDIA_REMOVED.equals(externalStorageState) ||
                CARD_EJECTED.equals(externalStorageState) ||
                CARD_BAD_REMOVAL.equals(externalStorageState)) {
            return SdCardState.SD_CARD_REMOVED;
        }
        else if (Environment.MEDIA_UNMOUNTED.equals(externalStorageState)) {
            return SdCardState.SD_CARD_UNMOUNTED;
        }
        else if (Environment.MEDIA_MOUNTED.equals(externalStorageState) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            return SdCardState.SD_CARD_MOUNTED;
        }
        else if (Environment.MEDIA_SHARED.equals(externalStorageState)) {
            return SdCardState.SD_CARD_USB_SHARED;
        }

        return SdCardState.SD_CARD_UNKNOWN;
    }

    protected List<StorageVolume> getVolumes() {
        return storageVolumeManager.getVolumes();
    }

    @Override
    public boolean hasNonEmulatedStorage() throws SdCardException {
        // Returns true at the first mounted volume that Environment does not call emulated; with
        // no mounted volumes it returns false.
        for (final SdCardMount sdCardMount : getMounts()) {
            if (!sdCardMount.isEmulated()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasRemovableStorage() throws SdCardException {
        for (final SdCardMount sdCardMount : getMounts()) {
            // Unlike hasRemovalMounts, a removable mount whose own state reads SD_CARD_REMOVED
            // does not count.
            if (sdCardMount.isRemovable() && sdCardMount.getState() != SdCardState.SD_CARD_REMOVED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasRemovalMounts() throws SdCardException {
        for (final SdCardMount sdCardMount : getMounts()) {
            // Any removable mounted volume counts, whatever its state.
            if (sdCardMount.isRemovable()) {
                return true;
            }
        }
        return false;
    }

    protected boolean isEmulated(final StorageVolume volume) {
        return storageVolumeManager.isEmulated(volume);
    }

    @Override
    public boolean isMountEmulated(final File mount) throws SdCardException {
        try {
            // Environment throws IllegalArgumentException for a path that is not on a known
            // storage device. That case is logged and reported as not emulated, so callers cannot
            // tell it from a real non-emulated path.
            return Environment.isExternalStorageEmulated(mount);
        } catch (final IllegalArgumentException e) {
            LOGGER.error("Invalid storage device path", e);
            return false;
        }
    }

    @Override
    public boolean isMountRemovable(final File mount) throws SdCardException {
        try {
            // A path Environment rejects is logged and reported as not removable.
            return Environment.isExternalStorageRemovable(mount);
        } catch (final IllegalArgumentException e) {
            LOGGER.error("Invalid storage device path", e);
            return false;
        }
    }

    @Override
    public boolean isMountedReadOnly(final File mount) throws SdCardException {
        final String externalStorageState = Environment.getExternalStorageState(mount);
        // Only mounted_ro counts; a writable or unmounted path returns false.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
    }

    protected boolean isRemovable(final StorageVolume volume) {
        return storageVolumeManager.isRemovable(volume);
    }

    @Override
    public boolean isStorageEmulated() throws SdCardException {
        try {
            // Checks primary external storage. Unlike the per-path checks, an
            // IllegalArgumentException here is rethrown as SdCardException instead of becoming
            // false.
            return Environment.isExternalStorageEmulated();
        } catch (final IllegalArgumentException e) {
            throw new SdCardException("Failed to find storage device", e);
        }
    }

    @Override
    public boolean isUsbShareConnected() throws SdCardException {
        return false;
    }

    @Override
    public boolean isUsbShareEnabled() throws SdCardException {
        return false;
    }

    @Override
    public SdCardResult mount(final File mount) throws SdCardException {
        return SdCardResult.SD_CARD_RESULT_FAILED;
    }

    @Override
    public void unmount(final File mount, final boolean force) throws SdCardException {
        // no-op
    }

    @Override
    public void disableUsbShare() throws SdCardException {
        // no-op
    }

    @Override
    public void enableUsbShare() throws SdCardException {
        // no-op
    }

    @Override
    public void mountAll() throws SdCardException {
        // no-op
    }

    @Override
    public void removeSdCardStateListener(final SdCardStateListener listener) throws SdCardException {
        // no-op
    }

    @Override
    public void unmountAll() throws SdCardException {
        // no-op
    }
}
