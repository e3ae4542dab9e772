/*
 * Manages SD card mount points on top of GenericSdCardManager and hands format, mount, unmount and
 * storage-user queries to an injected StorageMountManager. Each public operation here first calls
 * init. init runs its work once, and the pre_startup bus message can also trigger it. It registers
 * updateListeners as the storage-update callback and then builds the mount list, either from the
 * volume list or, when that list is empty, from getExternalFilesDirs. Operations that change state
 * record the starting state and then poll getSdCardState for up to one second until the state
 * differs. USB sharing is read and set through the global USB mass storage setting, but connection
 * is judged from the mtp and ptp USB functions.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.Unit;

import usb.control.UsbFunctionControl;

/**
 * An extension of GenericSdCardManager that performs mount operations through a {@link StorageMountManager}.
 */
@Subscriber
public class PlusSdCardManager extends GenericSdCardManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlusSdCardManager.class);
    /**
     * Timeout in milliseconds for waitStateChanged, which measures elapsed time with
     * elapsedRealtime in milliseconds.
     */
    private static final int ONE_SECOND = 1000;

    private final Context context;
    private final ActivityManager activityManager;
    private final ContentResolver contentResolver;
    private final PathProvider environment;
    private final StorageMountManager storageMountManager;
    private final UsbFunctionControl usbFunctionManager;

    /**
     * Raised before the setup work runs, so a setup that throws is not attempted again on later
     * calls.
     */
    private boolean isInitialized;

    @Inject
    protected PlusSdCardManager(Context context, ActivityManager activityManager, PathProvider environment, StorageVolumeManager storageVolumeManager, StorageMountManager mountManager, UsbFunctionControl usbFunctionManager) {
        super(context, environment, storageVolumeManager);
        this.context = context;
        this.activityManager = activityManager;
        this.contentResolver = context.getContentResolver();
        this.environment = environment;
        this.storageMountManager = mountManager;
        this.usbFunctionManager = usbFunctionManager;
    }

    /**
     * Linear search by File equality on the mount path; if no mount matches, it throws instead of
     * returning null.
     */
    private SdCardMount findMount(File mountPoint) throws SdCardException {
        for (SdCardMount sdCardMount : getMountPoints()) {

            if (sdCardMount.getMountPoint().equals(mountPoint)) {
                return sdCardMount;
            }
        }

        throw new SdCardException("Failed to find mount point for external storage: " + mountPoint);
    }

    /**
     * Returns all storage users excluding this process.
     *
     * @param mountPoint mount point to check for storage users
     * @return list of pids of users
     * @throws SdCardException if mount manager error happens
     */
    private List<Integer> getOtherStorageUsers(File mountPoint) throws SdCardException {
        // Goes through the package-level wrapper, so init runs before the mount manager is
        // queried.
        List<Integer> allPids = getStorageUsers(mountPoint);
        List<Integer> otherPids = new LinkedList<Integer>();
        int myPid = Process.myPid();

        if (!allPids.isEmpty()) {

            // The sorted copy gives a fixed order, so stopStorageUsers can compare successive
            // results with List.equals; for example, users [812, 305, own pid] become [305, 812].
            ArrayList<Integer> ar = new ArrayList<Integer>(allPids);

            Collections.sort(ar);

            for (Integer pid : ar) {
                // pid is unboxed, so the comparison is by numeric value, not by Integer identity.
                if (pid != myPid) {
                    otherPids.add(pid);
                }
            }
        }

        return otherPids;
    }

    /**
     * Builds mount points from the external files directories returned by the public APIs.
     *
     * @throws SdCardException if a mount point can't be inspected
     */
    private void initMountPointsWithPublicApis() throws SdCardException {
        // getExternalFilesDirs can return null entries for storage that is not available, and
        // those entries are skipped below.
        File[] mountPoints = context.getExternalFilesDirs(null);

        if (mountPoints != null) {
            for (File mountPoint : mountPoints) {
                if (mountPoint != null) {
                    getMountPoints().add(new SdCardMount(this, mountPoint, isMountEmulated(mountPoint), isMountRemovable(mountPoint)));
                }
            }
        }
    }

    private void stopPackage(ActivityManager activityManager, String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }

    private void stopProcesses(Collection<Integer> pids) {
        Collection<String> pkgList = new LinkedList<String>();

        // Maps each listed pid to its process name and stops each name only once, even when
        // several matching pids share it.
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (pids.contains(info.pid)) {
                String pkgName = info.processName;
                if (!pkgList.contains(pkgName)) {
                    pkgList.add(pkgName);
                    stopPackage(activityManager, pkgName);
                }
            }
        }
    }

    private void stopStorageUsers(File mountPoint) throws SdCardException {
        // Makes sure the mount manager is set up before storage users are queried.
        init();

        List<Integer> pids = getOtherStorageUsers(mountPoint);

        // Repeats stop-and-recheck until no other users remain or a pass leaves the list
        // unchanged. For example, [305, 812] becomes [812], then [812] again, so the loop breaks
        // and 812 is logged as remaining.
        while (!pids.isEmpty()) {
            stopProcesses(pids);

            List<Integer> pids1 = getOtherStorageUsers(mountPoint);
            if (pids1.equals(pids)) {
                break;
            }
            pids = pids1;
        }

        if (!pids.isEmpty()) {
            LOGGER.error("Could not stop some storage users");
        }
    }

    @Override
    public void addSdCardStateListener(SdCardStateListener listener) throws SdCardException {
        init();
        for (SdCardMount sdCardMount : getMountPoints()) {
            sdCardMount.addListener(listener);
        }
    }

    @Override
    public void disableUsbShare() throws SdCardException {
        init();
        LOGGER.debug("called");
        // Clears the global mass storage flag; the boolean that putInt returns is not checked.
        Settings.Global.putInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED, 0);
    }

    @Override
    public void enableUsbShare() throws SdCardException {
        init();
        try {
            // The before and after reads feed only the debug log. The second getInt has no
            // default, so a missing setting ends in the catch after 1 has already been written.
            int before = Settings.Global.getInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED, 0);
            boolean result = Settings.Global.putInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED, 1);
            int newValue = Settings.Global.getInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED);
            LOGGER.debug("result: {}, before: {}, new: {}", result, before, newValue);
        } catch (Settings.SettingNotFoundException e) {
            LOGGER.warn("error - unable to fetch settings", e);
        }
    }

    @Override
    public SdCardResult format(File mountPoint) throws SdCardException {
        init();
        // The starting state is read before the format, so a change can be detected afterwards.
        SdCardState startState = getSdCardState(mountPoint);
        SdCardResult result = storageMountManager.formatVolume(mountPoint);

        // Waits only when a successful format began from SD_CARD_MOUNTED. The wait's result is
        // discarded, so a timeout still returns the format result.
        if (SdCardResult.SD_CARD_RESULT_SUCCEEDED.equals(result) && startState == SdCardState.SD_CARD_MOUNTED) {
            waitStateChanged(mountPoint, startState, ONE_SECOND);
        }

        return result;
    }

    @Override
    public SdCardMount getDefaultMount() throws SdCardException {
        init();
        // The default mount is the one whose path equals the PathProvider sdcard root; if none
        // matches, findMount throws SdCardException.
        return findMount(new File(environment.getSdcardRoot()));
    }

    /**
     * Wrapper for StorageMountManager.getStorageUsers().
     *
     * @param mountPoint mount point
     * @return list of pids of storage users
     * @throws SdCardException error if mount manager error
     */
    List<Integer> getStorageUsers(File mountPoint) throws SdCardException {
        init();
        return storageMountManager.getStorageUsers(mountPoint);
    }

    @Override
    public boolean hasNonEmulatedStorage() throws SdCardException {
        init();

        for (SdCardMount mount : getMountPoints()) {
            // A removed card does not count, so a list of only removed or emulated mounts yields
            // false.
            if (!mount.isEmulated() && mount.getState() != SdCardState.SD_CARD_REMOVED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Initializes the SD card manager once: registers the storage update callback with the mount service
     * and builds the initial set of mount points.
     *
     * @throws SdCardException if storage exception
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void init() throws SdCardException {
        // The flag is checked and set before the work, so a nested init call during setup returns
        // at once.
        if (!isInitialized) {
            isInitialized = true;
            // The callback is registered before the mount list is built; until setMountPoints
            // fills the list, updateListeners has nothing to iterate.
            storageMountManager.initMountService(this::updateListeners);
            setMountPoints();
        }
    }

    protected void initMountPoints(List<StorageVolume> storageVolumeList) throws RemoteException, SdCardException {
        // Clearing first turns each call into a full rebuild, not an append.
        getMountPoints().clear();

        // if there is no internal or external storages
        if (storageVolumeList.isEmpty()) {
            // do public API based mount point construction
            initMountPointsWithPublicApis();
        } else {
            for (StorageVolume volume : storageVolumeList) {
                getMountPoints().add(new SdCardMount(this, getDirectory(volume), isEmulated(volume), isRemovable(volume)));
            }

            // sort by mount point path
            Collections.sort(getMountPoints());
        }
    }

    @Override
    public boolean isUsbShareConnected() throws SdCardException {
        init();
        // Connection depends only on the mtp or ptp USB function being enabled; the mass storage
        // setting is not consulted.
        return usbFunctionManager.isFunctionEnabled("mtp") || usbFunctionManager.isFunctionEnabled("ptp");
    }

    @Override
    public boolean isUsbShareEnabled() throws SdCardException {
        init();
        boolean result = false;
        try {
            // No default is given here, so a missing setting logs a warning and reports false; any
            // positive value counts as enabled.
            int preference = Settings.Global.getInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED);
            result = (preference > 0);
            LOGGER.debug("result: {}", result);
        } catch (Settings.SettingNotFoundException e) {
            LOGGER.warn("error - unable to fetch settings", e);
        }

        return result;
    }

    @Override
    public SdCardResult mount(File mountPoint) throws SdCardException {
        init();
        SdCardState startState = getSdCardState(mountPoint);
        SdCardResult result = storageMountManager.mountVolume(mountPoint);

        // Waits only when a successful mount started from a state other than SD_CARD_MOUNTED, such
        // as SD_CARD_UNKNOWN; the wait's result is ignored.
        if (SdCardResult.SD_CARD_RESULT_SUCCEEDED.equals(result) && startState != SdCardState.SD_CARD_MOUNTED) {
            waitStateChanged(mountPoint, startState, ONE_SECOND);
        }

        return result;
    }

    @Override
    public void mountAll() throws SdCardException {
        init();
        // Mass storage sharing is turned off before mounting begins.
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }

        for (SdCardMount sdCardMount : getMountPoints()) {
            if (sdCardMount.getState() != SdCardState.SD_CARD_MOUNTED) {
                // Routes back through this manager's mount; a throwing mount ends the loop, and
                // later mounts are left as they were.
                sdCardMount.mount();
            }
        }
    }

    @Override
    public void removeSdCardStateListener(SdCardStateListener listener) throws SdCardException {
        init();
        for (SdCardMount sdCardMount : getMountPoints()) {
            sdCardMount.removeListener(listener);
        }
    }

    void setMountPoints() throws SdCardException {
        try {
            List<StorageVolume> storageVolumeList = getVolumes();
            LOGGER.debug("volumeList: {}", storageVolumeList);

            initMountPoints(storageVolumeList);
        } catch (Exception e) {
            // Any failure from listing volumes or building mounts, including RemoteException, is
            // rethrown as SdCardException with its cause.
            throw new SdCardException("Error listing mounts: Throwable", e);
        }
    }

    @Override
    public void unmount(File mountPoint, boolean stopUsers) throws SdCardException {
        init();
        if (stopUsers) {
            // Storage users are stopped before the starting state is read and before the unmount
            // request.
            stopStorageUsers(mountPoint);
        }

        SdCardState startState = getSdCardState(mountPoint);
        // stopUsers is passed on as the graceful flag.
        storageMountManager.unmountVolume(mountPoint, stopUsers);
        // Waits only when leaving the mounted state, and the wait's outcome is ignored.
        if (startState == SdCardState.SD_CARD_MOUNTED) {
            waitStateChanged(mountPoint, startState, ONE_SECOND);
        }
    }

    @Override
    public void unmountAll() throws SdCardException {
        init();
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }

        // Make sure we don't have consistency error if list is modified
        List<SdCardMount> mountPoints = new LinkedList<SdCardMount>(getMountPoints());

        // Unmount in reverse order
        Collections.reverse(mountPoints);

        // Logs the live list, not the reversed copy being iterated.
        LOGGER.debug("Mountpoints: {}", getMountPoints());

        for (SdCardMount sdCardMount : mountPoints) {
            // Only mounts that are both mounted and removable are unmounted. Each is called with
            // stopUsers true, which routes back through unmount and stops other storage users
            // first.
            if (sdCardMount.getState() == SdCardState.SD_CARD_MOUNTED && sdCardMount.isRemovable()) {
                sdCardMount.unmount(true);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("mount point '{}' - unmounted", sdCardMount.getMountPoint());
                }
            }
        }
    }

    /**
     * Returns kotlin.Unit because it is passed as the Function0<kotlin.Unit> storage-update callback.
     */
    protected kotlin.Unit updateListeners() {
        // Each mount compares its current state with the last state it saw and notifies its
        // listeners only when they differ.
        for (SdCardMount sdCardMount : getMountPoints()) {
            sdCardMount.updateListeners();
        }
        // The callback's return value carries no data; Unit.INSTANCE satisfies the Function0
        // contract.
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Polls every 50 ms until the state differs from initialState and returns true on a change. It
     * returns false once more than timeout ms have passed, and a timeout of zero or less waits
     * without limit.
     */
    boolean waitStateChanged(File mountPoint, SdCardState initialState, int timeout) throws SdCardException {
        boolean stateChanged = false;
        long startTime = SystemClock.elapsedRealtime();
        while (getSdCardState(mountPoint) == initialState) {
            long nowTime = SystemClock.elapsedRealtime();
            if (timeout > 0 && nowTime - startTime > timeout) {
                return stateChanged;
            }

            SystemClock.sleep(50);
        }

        stateChanged = true;
        return stateChanged;
    }
}
