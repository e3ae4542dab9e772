package net.quaritor.mobicontrol.sdcard;

import android.os.storage.IStorageEventListener;

import hi.a_2;

import qh.e0_2;

/**
 * Builds listeners that call the given callback on any storage change, whatever its kind.
 */
public final class StorageVolumeListenerFactory {
    public final IStorageEventListener create(final a_2<e0_2> onStorageUpdated) {
        return new StorageVolumeListener(onStorageUpdated);
    }
}
