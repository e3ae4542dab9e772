/*
 * Manages SD card and other storage volumes. It builds a sorted list of mount points from the
 * volumes a subclass reports, then mounts, unmounts, formats and reports on them, and toggles the
 * USB mass-storage setting. Every public operation first calls init, which sets up the subclass's
 * mount service and builds the mount list once; init also runs on the pre_startup lifecycle
 * message. Subclasses supply the raw volume operations, which return integer codes that getResult
 * turns into SdCardResult values. State-changing operations record a volume's state first and then
 * poll briefly, so they return after the change is visible.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.PathProvider;

import usb.control.UsbFunctionControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class BaseEnterpriseSdCardManager extends GenericSdCardManager {
    /**
     * Value in milliseconds: the longest time that mount, unmount and format wait for a volume's
     * state to change.
     */
    private static final int ONE_SECOND = 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseEnterpriseSdCardManager.class);
    /**
     * Negative return codes from the subclass operations that have a known meaning; getResult maps
     * any other non-zero code to the generic failure.
     */
    private static final Map<Integer, SdCardResult> STORAGE_RESULT_MAP = new ImmutableMap.Builder<Integer, SdCardResult>()
            .put(-1, SdCardResult.SD_CARD_RESULT_FAILED_INTERNAL_ERROR)
            .put(-2, SdCardResult.SD_CARD_RESULT_FAILED_NO_MEDIA)
            .put(-3, SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_BLANK)
            .put(-4, SdCardResult.SD_CARD_RESULT_FAILED_MEDIA_CORRUPT)
            .put(-5, SdCardResult.SD_CARD_RESULT_FAILED_NOT_MOUNTED)
            .put(-6, SdCardResult.SD_CARD_RESULT_FAILED_MOUNTED)
            .put(-7, SdCardResult.SD_CARD_RESULT_FAILED_BUSY)
            .build();

    private final Context context;
    private final ActivityManager activityManager;
    private final ContentResolver contentResolver;
    private final UsbFunctionControl usbFunctionManager;
    private final PathProvider environment;
    private boolean isInitialized;

    @Inject
    protected BaseEnterpriseSdCardManager(final Context context, final ActivityManager activityManager,
                                          final PathProvider environment, final StorageVolumeManager storageVolumeManager,
                                          final UsbFunctionControl usbFunctionManager) {
        super(context, environment, storageVolumeManager);
        this.context = context;
        this.activityManager = activityManager;
        this.contentResolver = context.getContentResolver();
        this.environment = environment;
        this.usbFunctionManager = usbFunctionManager;
    }

    @Override
    public void addSdCardStateListener(final SdCardStateListener listener) throws SdCardException {
        init();
        // Listeners are held by the mount point objects, so they stay with the list as it stands
        // at this call.
        for (final SdCardMount mountPoint : getMountPoints()) {
            mountPoint.addListener(listener);
        }
    }

    @Override
    public void disableUsbShare() throws SdCardException {
        init();
        LOGGER.debug("called");
        // isUsbShareEnabled counts any value above 0 as enabled, so writing 0 is what turns
        // sharing off.
        Settings.Global.putInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED, 0);
    }

    @Override
    public void enableUsbShare() throws SdCardException {
        init();
        try {
            // The read before the write and the read after it only feed the debug log. The second
            // read has no default, so a missing value throws SettingNotFoundException, which is
            // caught and logged below.
            final int oldvalue = Settings.Global.getInt(contentResolver,
                    Settings.Global.USB_MASS_STORAGE_ENABLED, 0);
            final boolean result = Settings.Global.putInt(contentResolver,
                    Settings.Global.USB_MASS_STORAGE_ENABLED, 1);
            final int newvalue = Settings.Global.getInt(contentResolver,
                    Settings.Global.USB_MASS_STORAGE_ENABLED);
            LOGGER.debug("result: {}, before: {}, new: {}", result, oldvalue, newvalue);
        } catch (final Settings.SettingNotFoundException e) {
            LOGGER.warn("error - unable to fetch settings", e);
        }
    }

    @Override
    public SdCardResult format(final File path) throws SdCardException {
        init();
        try {
            // To detect formatting errors, we have to check the card state before
            // we try to format it.
            final SdCardState state = getSdCardState(path);
            // getResult maps the subclass code: 0 gives success, -7 gives
            // SD_CARD_RESULT_FAILED_BUSY, and an unlisted code such as -9 gives
            // SD_CARD_RESULT_FAILED.
            final SdCardResult formatResult = getResult(doFormatVolume(path));

            // If the card was mounted prior to formatting, wait for its state
            // to change before returning.
            if (formatResult == SdCardResult.SD_CARD_RESULT_SUCCEEDED && state == SdCardState.SD_CARD_MOUNTED) {
                // The format result is returned whether or not the state changed within the
                // second.
                waitStateChanged(path, state, ONE_SECOND);
            }
            return formatResult;
        } catch (Exception e) {
            // Every failure, a RemoteException from the subclass included, is wrapped so callers
            // deal with one exception type.
            throw new SdCardException(e);
        }
    }

    @Override
    public SdCardMount getDefaultMount() throws SdCardException {
        init();
        // Throws SdCardException when no mount point equals the directory returned by
        // environment.getSdcardRoot().
        return findMount(new File(environment.getSdcardRoot()));
    }

    public int[] getStorageUsers(final File path) throws SdCardException {
        init();
        try {
            final int[] pids = doGetStorageUsers(path);
            // A null array from the subclass becomes an empty one, so callers such as
            // getOtherStorageUsers can read its length directly.
            return pids == null ? new int[0] : pids;
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public boolean hasNonEmulatedStorage() throws SdCardException {
        init();
        for (final SdCardMount mountPoint : getMountPoints()) {
            // A removed card does not count, so a non-emulated slot with no card inserted still
            // gives false.
            if (!mountPoint.isEmulated() && mountPoint.getState() != SdCardState.SD_CARD_REMOVED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes this manager (connects to mount service and
     * initializes mount points).
     *
     * @throws SdCardException if failed to initialize mount points.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.pre_startup"))
    public void init() throws SdCardException {
        if (!isInitialized) {
            // The flag is raised before the work starts, so the body runs at most once per
            // instance. This holds even when initMountService or setMountPoints throws; later
            // calls then return without trying again.
            isInitialized = true;
            initMountService();
            setMountPoints();
        }
    }

    @Override
    public boolean isUsbShareConnected() throws SdCardException {
        init();
        // An active MTP or PTP function counts as a USB share connection, whatever the
        // mass-storage setting read by isUsbShareEnabled says.
        return usbFunctionManager.isFunctionEnabled("mtp")
                || usbFunctionManager.isFunctionEnabled("ptp");
    }

    @Override
    public boolean isUsbShareEnabled() throws SdCardException {
        init();
        boolean result = false;
        try {
            // Any stored value above 0 counts as enabled; a missing setting is logged and reported
            // as false.
            result = Settings.Global.getInt(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED) > 0;
            LOGGER.debug("result: {}", result);
        } catch (final Settings.SettingNotFoundException e) {
            LOGGER.warn("error - unable to fetch settings", e);
        }
        return result;
    }

    @Override
    public SdCardResult mount(final File path) throws SdCardException {
        init();
        try {
            // To detect mounting errors, we have to check the card state before
            // we mount it.
            final SdCardState state = getSdCardState(path);
            final SdCardResult mountResult = getResult(doMountVolume(path));

            // If the card was not yet mounted, wait for its state to change
            // before returning.
            if (mountResult == SdCardResult.SD_CARD_RESULT_SUCCEEDED && state != SdCardState.SD_CARD_MOUNTED) {
                // A volume that was already mounted is not waited on: a successful mount leaves
                // its state unchanged, so waiting would only run out the one-second timeout.
                waitStateChanged(path, state, ONE_SECOND);
            }
            return mountResult;
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public void mountAll() throws SdCardException {
        init();
        // USB mass-storage sharing is switched off before any volume is mounted.
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }
        for (final SdCardMount mountPoint : getMountPoints()) {
            // Mount points are visited in the sorted order built by initMountPoints, and ones
            // already mounted are skipped.
            if (mountPoint.getState() != SdCardState.SD_CARD_MOUNTED) {
                mountPoint.mount();
            }
        }
    }

    @Override
    public void removeSdCardStateListener(final SdCardStateListener listener)
            throws SdCardException {
        init();
        for (final SdCardMount mountPoint : getMountPoints()) {
            mountPoint.removeListener(listener);
        }
    }

    void setMountPoints() throws SdCardException {
        try {
            // A null array would make Arrays.asList throw; the catch below turns that, and every
            // other failure, into SdCardException.
            final StorageVolume[] storageVolumes = getStorageVolumes();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("volumeList: {}", Arrays.toString(storageVolumes));
            }
            initMountPoints(Arrays.asList(storageVolumes));
        } catch (Exception e) {
            throw new SdCardException("Error listing mounts: Throwable", e);
        }
    }

    public boolean stopStorageUsers(final File path) throws SdCardException {
        init();
        // Each round stops the processes still using the path and then asks again. The loop
        // returns true once no other process remains, and false when a round changes nothing.
        // Example: users 120 and 340, then only 340, then 340 again returns false. Comparing the
        // lists works because getOtherStorageUsers sorts them.
        for (List<Integer> pids = getOtherStorageUsers(path); !pids.isEmpty(); ) {
            // Stop them and ask who is still using the storage.
            stopProcesses(pids);
            final List<Integer> newPIDs = getOtherStorageUsers(path);
            if (newPIDs.equals(pids)) {
                LOGGER.error("Could not stop some storage users");
                return false;
            }
            pids = newPIDs;
        }
        return true;
    }

    @Override
    public void unmount(final File path, final boolean force) throws SdCardException {
        init();
        if (force) {
            // The result of stopping the users is not used; the unmount is attempted even if some
            // users remain.
            stopStorageUsers(path);
        }
        try {
            // To detect unmounting errors, we have to check the card state before
            // we unmount it.
            final SdCardState state = getSdCardState(path);
            doUnmountVolume(path, force);
            // Only a volume that was mounted is waited on; for any other state the call returns
            // right after the request.
            if (state == SdCardState.SD_CARD_MOUNTED) {
                waitStateChanged(path, state, ONE_SECOND);
            }
        } catch (Exception e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public void unmountAll() throws SdCardException {
        init();
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }
        // The reversal works on a copy so the stored sorted list keeps its order; unmounting runs
        // in the opposite order to mountAll.
        final List<SdCardMount> umounts = new LinkedList<>(getMountPoints());
        Collections.reverse(umounts);
        LOGGER.debug("Mountpoints: {}", getMountPoints());
        for (final SdCardMount mountPoint : umounts) {
            // Only removable volumes that are mounted are unmounted, always with force, which
            // first stops the other processes using them.
            if (mountPoint.getState() == SdCardState.SD_CARD_MOUNTED && mountPoint.isRemovable()) {
                mountPoint.unmount(true);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("mount point '{}' - unmounted", mountPoint.getMountPoint());
                }
            }
        }
    }

    protected void initMountPoints(final List<StorageVolume> volumeList) throws RemoteException, SdCardException {
        // The shared list is emptied first, so mount points from an earlier call, together with
        // the listeners attached to them, are dropped.
        getMountPoints().clear();

        if (volumeList.isEmpty()) {
            // When no volumes are reported, the app-specific external directories are used
            // instead; the list built that way is not sorted.
            initMountPointsWithPublicApis();
        } else {
            for (final StorageVolume volume : volumeList) {
                getMountPoints().add(new SdCardMount(this, getDirectory(volume),
                        isEmulated(volume), isRemovable(volume)));
            }
            // Sorting uses SdCardMount's own ordering, and mountAll and unmountAll rely on it for
            // the order in which they walk the list.
            Collections.sort(getMountPoints());
        }
    }

    protected abstract void initMountService() throws SdCardException;

    protected abstract int doMountVolume(final File path) throws RemoteException;

    protected abstract int doFormatVolume(final File path) throws RemoteException;

    protected abstract int[] doGetStorageUsers(final File path) throws RemoteException;

    protected abstract void doUnmountVolume(final File path, final boolean force) throws RemoteException;

    protected abstract StorageVolume[] getStorageVolumes() throws RemoteException;

    protected void updateListeners() {
        for (SdCardMount point : getMountPoints()) {
            point.updateListeners();
        }
    }

    /**
     * Polls the state every 50 ms until it differs from the given one. It returns false once more
     * than timeout ms have passed, and a timeout of 0 or less means no limit. Example: a timeout
     * of 1000 allows about 20 polls before it gives up. elapsedRealtime is monotonic, so changes
     * to the wall clock do not affect the wait.
     */
    boolean waitStateChanged(final File path, final SdCardState state, final int timeout) throws SdCardException {
        long start = SystemClock.elapsedRealtime();
        while (getSdCardState(path) == state) {
            long curTime = SystemClock.elapsedRealtime();
            if (timeout > 0 && curTime - start > timeout) {
                return false;
            }
            SystemClock.sleep(50);
        }
        // State changed!
        return true;
    }

    private SdCardMount findMount(final File mountPoint) throws SdCardException {
        for (final SdCardMount mount : getMountPoints()) {
            // File.equals compares paths and does not resolve links, so the mount path must match
            // the form that getSdcardRoot returns.
            if (mount.getMountPoint().equals(mountPoint)) {
                return mount;
            }
        }
        throw new SdCardException("Failed to find mount point for external storage: "
                + mountPoint);
    }

    private List<Integer> getOtherStorageUsers(final File path) throws SdCardException {
        final int[] pids = getStorageUsers(path);
        final List<Integer> excluded = new LinkedList<>();
        // This process is excluded so that stopStorageUsers never tries to stop itself.
        final int ourPid = android.os.Process.myPid();
        if (pids.length > 0) {
            // Sorting lets stopStorageUsers compare successive results with List.equals, whatever
            // order the subclass returns the pids in.
            Arrays.sort(pids);
            for (int pid : pids) {
                if (pid != ourPid) {
                    excluded.add(pid);
                }
            }
        }
        return excluded;
    }

    private SdCardResult getResult(final int retCode) {
        if (retCode == 0) {
            return SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        } else {
            // Zero is the only success code. Listed negative codes get a specific failure, and
            // every other code, positive values included, gets the generic failure.
            return STORAGE_RESULT_MAP.containsKey(retCode) ?
                    STORAGE_RESULT_MAP.get(retCode) :
                    SdCardResult.SD_CARD_RESULT_FAILED;
        }
    }

    private void initMountPointsWithPublicApis() throws SdCardException {
        // Falls back to the app-specific external directories of each storage.
        final File[] files = context.getExternalFilesDirs(null);

        // A null array leaves the list empty; null entries stand for storage that is not available
        // at the moment and are skipped.
        if (files == null) {
            return;
        }

        for (final File file : files) {
            if (file != null) {
                getMountPoints().add(new SdCardMount(this, file,
                        isMountEmulated(file), isMountRemovable(file)));
            }
        }
    }

    private void stopPackage(final ActivityManager am, final String packageName) {
        // killBackgroundProcesses ends only background processes of the package, so a foreground
        // process can keep using the storage and make stopStorageUsers return false.
        am.killBackgroundProcesses(packageName);
    }

    private void stopProcesses(final Collection<Integer> pids) {
        final Collection<String> stoppedPackages = new LinkedList<>();
        final List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo proc : procs) {
            // Only running app processes whose pid is in the set are matched, and the process name
            // is used as the package name.
            if (pids.contains(proc.pid)) {
                final String packageName = proc.processName;
                // A package with several matching processes is stopped only once.
                if (!stoppedPackages.contains(packageName)) {
                    stoppedPackages.add(packageName);
                    stopPackage(activityManager, packageName);
                }
            }
        }
    }
}
