package app.agent2;

/**
 * The storage and memory sizes that MemoryStorageInfoProvider reads, in bytes; -1 where a size is
 * unknown: the system partition, the data directory, the external storage, RAM and the SD card
 * (the last pair: {@code SdCardStorageInfo.createUnknownStats}).
 */
public class ScreenInfo {

    private final long totalSystemBytes;
    private final long availableSystemBytes;
    private final long totalInternalBytes;
    private final long availableInternalBytes;
    private final long totalExternalBytes;
    private final long freeExternalBytes;
    private final long totalMemory;
    private final long freeMemory;
    private final long totalSwap;
    private final long freeSwap;

    public ScreenInfo(long totalSystemBytes, long availableSystemBytes, long totalInternalBytes,
                      long availableInternalBytes, long totalExternalBytes, long freeExternalBytes,
                      long totalMemory, long freeMemory, long totalSwap, long freeSwap) {
        this.totalSystemBytes = totalSystemBytes;
        this.availableSystemBytes = availableSystemBytes;
        this.totalInternalBytes = totalInternalBytes;
        this.availableInternalBytes = availableInternalBytes;
        this.totalExternalBytes = totalExternalBytes;
        this.freeExternalBytes = freeExternalBytes;
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.totalSwap = totalSwap;
        this.freeSwap = freeSwap;
    }

    /** The data directory's (internal storage's) size. */
    public long getTotalSpace() {
        return totalInternalBytes;
    }

    /** The data directory's (internal storage's) available bytes. */
    public long getFreeSpace() {
        return availableInternalBytes;
    }

    /** The data directory's available bytes, as the JavaScript memory and internal storage read them. */
    public long getAvailableSpace() {
        return availableInternalBytes;
    }

    /** The external storage's (SD card's) size. */
    public long getTotalSdSpace() {
        return totalExternalBytes;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    /**
     * The free bytes of the data directory, where the agent keeps downloaded files (the content
     * library checks a download's size against it).
     */
    public long getAvailableMemory() {
        return availableInternalBytes;
    }

    public long getSystemStorageTotal() {
        return totalSystemBytes;
    }

    public long getSystemStorageFree() {
        return availableSystemBytes;
    }

    public long getInternalStorageTotal() {
        return totalInternalBytes;
    }

    public long getInternalStorageFree() {
        return availableInternalBytes;
    }

    public long getExternalStorageTotal() {
        return totalExternalBytes;
    }

    public long getExternalStorageFree() {
        return freeExternalBytes;
    }

    public long getSdStorageTotal() {
        return totalSwap;
    }

    public long getSdStorageFree() {
        return freeSwap;
    }

    public long getRamTotal() {
        return totalMemory;
    }

    public long getRamFree() {
        return freeMemory;
    }
}
