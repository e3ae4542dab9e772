package net.quaritor.mobicontrol.sdcard;

import android.os.Environment;

/**
 * The state of a storage mount point, as its manager reads it. {@link #getName()} is the
 * platform's state string for it (what {@link StorageVolumeManager#getState} reports).
 */
public enum SdCardState {
    SD_CARD_UNKNOWN(Environment.MEDIA_UNKNOWN),
    SD_CARD_MOUNTED(Environment.MEDIA_MOUNTED),
    SD_CARD_UNMOUNTED(Environment.MEDIA_UNMOUNTED),
    SD_CARD_REMOVED(Environment.MEDIA_REMOVED),
    SD_CARD_USB_SHARED(Environment.MEDIA_SHARED);

    private final String name;

    SdCardState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
