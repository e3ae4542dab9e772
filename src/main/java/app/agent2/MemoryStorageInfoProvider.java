/*
 * Builds a ScreenInfo snapshot of storage and memory figures. These are total and free bytes for
 * the root and data directories and for external storage, plus RAM figures parsed from
 * /proc/meminfo. get() creates each StatFs through the injected provider and converts it to bytes.
 * It then clears external figures that only repeat the internal total, and reads meminfo last. A
 * figure that cannot be obtained is -1, and the swap pair is always -1.
 */
package app.agent2;

import android.os.StatFs;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import app.storage2.PathProvider;

import app.util2.ParseUtils;
import app.util2.StreamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RAM, internal and SD card storages provider.
 */
public class MemoryStorageInfoProvider implements InstanceProvider {

    /**
     * Marker for a figure that could not be measured; it is passed to ScreenInfo unchanged.
     */
    protected static final long UNKNOWN = -1;

    private static final Logger LOG = LoggerFactory.getLogger(MemoryStorageInfoProvider.class);
    private static final long KILOBYTE = 1024;
    /**
     * Number of trailing characters stripped from a meminfo value as its unit suffix.
     */
    private static final int TOKEN_LIMIT = 2;

    private final PathProvider pathProvider;
    private final StatFsProvider statFsProvider;
    private final StorageLocations storageEnvironment;

    @Inject
    public MemoryStorageInfoProvider(PathProvider pathProvider, StatFsProvider statFsProvider,
                                     StorageLocations storageEnvironment) {
        this.pathProvider = pathProvider;
        this.statFsProvider = statFsProvider;
        this.storageEnvironment = storageEnvironment;
    }

    /**
     * Returns null unless external storage is mounted read-write or read-only; a null result makes
     * both external figures -1.
     */
    private StatFs getExternalStatFs() {
        String state = this.storageEnvironment.getExternalStorageState();
        if (!"mounted".equals(state) && !"mounted_ro".equals(state)) {
            return null;
        }

        final File sdcardRoot = new File(this.pathProvider.getSdcardRoot());
        final String root = sdcardRoot.getPath();
        return this.statFsProvider.createStatFs(root);
    }

    private StatFs getInternalStatFs() {
        final String root = this.storageEnvironment.getDataDirectory();
        return this.statFsProvider.createStatFs(root);
    }

    private static long valueOrDefault(Long value, long aDefault) {
        return (value == null ? aDefault : value);
    }

    private static long availableBytes(StatFs statFs) {
        if (statFs == null) {
            return UNKNOWN;
        }

        // Both factors are widened to long before multiplying, so large volumes do not overflow
        // int.
        return ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
    }

    private static long totalBytes(StatFs statFs) {
        if (statFs == null) {
            return UNKNOWN;
        }

        return ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
    }

    /**
     * Sized from the storage root directory, while getInternalStatFs uses the data directory.
     */
    private StatFs getDataStatFs() {
        final String root = this.storageEnvironment.getRootDirectory();
        return this.statFsProvider.createStatFs(root);
    }

    private static Map<String, Long> readMemInfo() {
        Map<String, Long> memInfoMap = new HashMap<String, Long>();

        FileInputStream is = null;
        try {
            is = new FileInputStream("/proc/meminfo");

            // Example: "MemTotal:     3809036 kB" splits at the colon into name "MemTotal" and
            // value "3809036 kB". Dropping two characters and trimming leaves "3809036", which is
            // stored as 3809036 × 1024 bytes.
            for (String line : StreamUtils.readAndSplit(is, "\n")) {
                int nameAndValueSeparator = line.indexOf(':');

                // A line without a colon makes indexOf return -1, and substring then throws. The
                // catch below stops parsing, and the entries read so far are returned.
                String name = line.substring(0, nameAndValueSeparator);
                String value = line.substring(nameAndValueSeparator + 1).trim();

                //Remove units (MB,KB)
                int valueLength = value.length();
                // Values of two characters or fewer are kept whole, so a short bare number is not
                // cut down to nothing.
                if (valueLength > TOKEN_LIMIT) {
                    valueLength -= TOKEN_LIMIT;
                }
                String intValue = value.substring(0, valueLength).trim();
                Optional<Long> longValue = ParseUtils.parseLong(intValue);
                // Values that do not parse as a long are skipped rather than stored.
                if (longValue.isPresent()) {
                    memInfoMap.put(name, longValue.get() * KILOBYTE);
                }
            }
        } catch (Exception e) {
            LOG.error("Cannot parse meminfo", e);
        } finally {
            StreamUtils.closeQuietly(is);
        }

        return memInfoMap;
    }

    /* package */ LongPair createUnknownStats() {
        return new LongPair(UNKNOWN, UNKNOWN);
    }

    @Override
    public ScreenInfo get() {
        StatFs data = getDataStatFs();
        StatFs internal = getInternalStatFs();
        StatFs external = getExternalStatFs();

        long totalInternalBytes = totalBytes(internal);

        long totalExternalBytes = totalBytes(external);
        long freeExternalBytes = availableBytes(external);

        // Matching totals are treated as external storage being the same volume as internal, so
        // external is reported as unknown. Two -1 totals also match and simply stay -1.
        if (totalInternalBytes == totalExternalBytes) {
            // Totals are redundant: clear
            totalExternalBytes = UNKNOWN;
            freeExternalBytes = UNKNOWN;
        }

        Map<String, Long> memInfo = readMemInfo();

        long totalMemory = valueOrDefault(memInfo.get("MemTotal"), UNKNOWN);
        LOG.debug("totalMemory is {}", totalMemory);

        // Missing keys count as 0 here, unlike MemTotal, so an unreadable meminfo gives free
        // memory of 0 against a total of -1.
        long freeMemory = valueOrDefault(memInfo.get("MemFree"), 0) + valueOrDefault(memInfo.get("Buffers"), 0)
                + valueOrDefault(memInfo.get("Cached"), 0);
        LOG.debug("freeMemory is {}", freeMemory);

        // Swap is never measured; both values come from createUnknownStats.
        LongPair swapStats = createUnknownStats();

        return new ScreenInfo(totalBytes(data), availableBytes(data), totalInternalBytes, availableBytes(internal), totalExternalBytes, freeExternalBytes, totalMemory,
                freeMemory, swapStats.getFirst(), swapStats.getSecond());
    }

}
