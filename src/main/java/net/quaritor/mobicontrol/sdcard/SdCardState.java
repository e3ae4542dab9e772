package net.quaritor.mobicontrol.sdcard;

/**
 * The state of a storage mount point, as its manager reads it.
 */
public enum SdCardState {
    SD_CARD_UNKNOWN,
    SD_CARD_MOUNTED,
    SD_CARD_UNMOUNTED,
    SD_CARD_REMOVED,
    SD_CARD_USB_SHARED
}
