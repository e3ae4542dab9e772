package net.quaritor.mobicontrol.sdcard;

/**
 * Told when a storage mount point's state changes.
 */
public interface SdCardStateListener {
    void onSdCardStateChanged(SdCardMount mount, SdCardState oldState, SdCardState newState);
}
