/*
 * Turns the platform's storage-event binder interface into a single callback that takes no
 * arguments. All seven event methods ignore their arguments and call the same callback. A caller
 * therefore learns only that some disk, volume or storage state changed, and must query the
 * current volumes again to find out what changed.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.storage.DiskInfo;
import android.os.storage.IStorageEventListener;
import android.os.storage.VolumeInfo;
import android.os.storage.VolumeRecord;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Invokes the given callback on every storage event.
 */
final class StorageVolumeListener extends IStorageEventListener.Stub {

    /**
     * Called with no arguments from every event method; if it is null, the first event to arrive
     * fails with a NullPointerException.
     */
    private final Function0<Unit> onStorageUpdated;

    StorageVolumeListener(Function0<Unit> onStorageUpdated) {
        this.onStorageUpdated = onStorageUpdated;
    }

    @Override
    public void onDiskDestroyed(DiskInfo disk) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onDiskScanned(DiskInfo disk, int volumeCount) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onStorageStateChanged(String path, String oldState, String newState) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onUsbMassStorageConnectionChanged(boolean connected) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onVolumeForgotten(String fsUuid) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onVolumeRecordChanged(VolumeRecord rec) {
        onStorageUpdated.invoke();
    }

    @Override
    public void onVolumeStateChanged(VolumeInfo vol, int oldState, int newState) {
        onStorageUpdated.invoke();
    }
}
