/*
 * Takes the mount from SdCardMountProvider and measures it with StatFs. When no usable mount can
 * be measured, it defers to the base createUnknownStats.
 */
package app.agent2;

import android.os.StatFs;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage info which reads the stats of a mounted SD card and falls back
 * to the base stats when no mounted card can be read.
 */
public class SdCardStorageInfo extends MemoryStorageInfoProvider {

    private static final Logger logger = LoggerFactory.getLogger(SdCardStorageInfo.class);

    private final StatFsProvider statFsProvider;
    private final SdCardMountProvider sdCardMountProvider;

    @Inject
    /* package */ SdCardStorageInfo(PathProvider pathProvider, StatFsProvider statFsProvider, SdCardMountProvider sdCardMountProvider, StorageLocations storageLocations) {
        super(pathProvider, statFsProvider, storageLocations);
        this.statFsProvider = statFsProvider;
        this.sdCardMountProvider = sdCardMountProvider;
    }

    /**
     * Returns null for a null mount, any state other than mounted, a missing mount point, an
     * SdCardException, or when StatFsProvider returns null after its own failure.
     */
    private StatFs getStatFs(SdCardMount sdCardMount) {
        final StatFs statFs;
        try {
            if (sdCardMount != null && sdCardMount.getState() == SdCardState.SD_CARD_MOUNTED) {
                File mountPoint = sdCardMount.getMountPoint();
                if (mountPoint != null) {
                    statFs = statFsProvider.createStatFs(mountPoint.getAbsolutePath());
                    return statFs;
                }
            }
        } catch (SdCardException e) {
            logger.warn("Failed to read sdcard", e);
        }
        return null;
    }

    @Override
    /* package */ LongPair createUnknownStats() {
        final Optional<SdCardMount> sdCardMount = sdCardMountProvider.getSdCardMount();
        StatFs statFs;
        if (sdCardMount.isPresent()) {
            statFs = getStatFs(sdCardMount.get());
            if (statFs != null) {
                // The cast to long comes before each multiplication. With 4096-byte blocks and
                // 1,000,000 blocks the product is 4,096,000,000, which is past int's maximum of
                // 2,147,483,647 and would otherwise wrap. Total bytes are passed first and
                // available bytes second.
                return new LongPair((long) statFs.getBlockSize() * statFs.getBlockCount(),
                        (long) statFs.getBlockSize() * statFs.getAvailableBlocks());
            }
        }
        // Reached when the Optional is absent or getStatFs returned null.
        return super.createUnknownStats();
    }
}
