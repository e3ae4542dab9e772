package net.quaritor.mobicontrol.appcontrol;

/**
 * Where an application is installed, or which storage a policy acts on: the device's internal
 * memory or the SD card.
 */
public enum StorageType {
    INTERNAL_MEMORY,
    SD_CARD;

    public boolean isSdCard() {
        return this == SD_CARD;
    }
}
