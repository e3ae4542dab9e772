/*
 * Gives callers outside this package the storage-event listener as its interface type, so the
 * package-private class stays hidden.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.storage.IStorageEventListener;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class StorageVolumeListenerFactory {
    public final IStorageEventListener create(final Function0<Unit> onStorageUpdated) {
        return new StorageVolumeListener(onStorageUpdated);
    }
}
