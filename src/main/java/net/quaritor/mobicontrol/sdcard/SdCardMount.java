package net.quaritor.mobicontrol.sdcard;

import com.google.common.base.Objects;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates a single external storage.
 */
public class SdCardMount implements Comparable<SdCardMount> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SdCardMount.class);
    /**
     * A set, so adding the same listener twice registers it once and notification order is
     * unspecified.
     */
    private final Set<SdCardStateListener> listeners;
    private final boolean emulated;
    private final boolean removable;
    private final File mountPoint;
    private final SdCardManager sdCardManager;
    private SdCardState previousState;

    SdCardMount(SdCardManager sdCardManager, File mountPoint, boolean emulated, boolean removable) {
        this.sdCardManager = sdCardManager;
        this.mountPoint = mountPoint;
        this.emulated = emulated;
        this.removable = removable;
        // Starting from UNKNOWN makes the first updateListeners call with a known state notify
        // every listener.
        previousState = SdCardState.SD_CARD_UNKNOWN;
        listeners = new HashSet<SdCardStateListener>();
    }

    public synchronized void addListener(SdCardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SdCardMount rhs = (SdCardMount) obj;
        // Equality, ordering and hashCode all depend only on the mount point; the flags and
        // manager are ignored.
        return compareTo(rhs) == 0;
    }

    /**
     * Formats the volume at this mount point.
     *
     * @return result of the format operation
     * @throws SdCardException if an error occurred
     */
    public SdCardResult format() throws SdCardException {
        return sdCardManager.format(mountPoint);
    }

    /**
     * @return the underlying mount point file
     */
    public File getMountPoint() {
        return mountPoint;
    }

    /**
     * @return current state
     * @throws SdCardException if reading from storage threw an exception
     */
    public SdCardState getState() throws SdCardException {
        return sdCardManager.getSdCardState(mountPoint);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mountPoint);
    }

    /**
     * @return whether this is an emulated mount point
     */
    public boolean isEmulated() {
        return emulated;
    }

    public boolean isMountedReadOnly() throws SdCardException {
        return sdCardManager.isMountedReadOnly(mountPoint);
    }

    /**
     * @return whether this is a removable mount point
     */
    public boolean isRemovable() {
        return removable;
    }

    /**
     * Mounts a volume to the mount point
     *
     * @return result of the mount operation
     * @throws SdCardException if an error occurred
     */
    public SdCardResult mount() throws SdCardException {
        return sdCardManager.mount(mountPoint);
    }

    public synchronized void removeListener(SdCardStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        // Reading the state queries the manager, so logging a mount performs a state lookup, and a
        // failed read prints UNKNOWN.
        SdCardState currentState = SdCardState.SD_CARD_UNKNOWN;
        try {
            currentState = getState();
        } catch (SdCardException e) {
            LOGGER.warn("Failed reading state");
        }
        return "SdCardMount: mountPoint=" + mountPoint.toString() +
                ", removal=" + removable +
                ", previousState=" + previousState +
                ", currentState=" + currentState;
    }

    /**
     * Unmounts the device from the mount point
     *
     * @param stopUsers Indicates if processes using the storage should be stopped before unmounting
     * @throws SdCardException if an error occurred
     */
    public void unmount(boolean stopUsers) throws SdCardException {
        sdCardManager.unmount(mountPoint, stopUsers);
    }

    /**
     * Listeners are called while this mount's lock is held, so add and remove from another thread
     * wait until notification ends.
     */
    synchronized void updateListeners() {
        try {
            SdCardState currentState = getState();
            if (previousState != currentState) {
                for (SdCardStateListener listener : listeners) {
                    listener.onSdCardStateChanged(this, previousState, currentState);
                }
                // Updated only after every listener has run, and only when the state actually
                // changed.
                previousState = currentState;
            }
        } catch (SdCardException e) {
            LOGGER.error("Can't get SD card state");
        }

    }

    @Override
    public int compareTo(SdCardMount o) {
        return this.getMountPoint().compareTo(o.getMountPoint());
    }
}
