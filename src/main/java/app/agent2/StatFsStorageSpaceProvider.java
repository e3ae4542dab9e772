/*
 * Computes the free bytes at a path as block size times available blocks, using a StatFs built by
 * StatFsProvider, and gives 0 when no StatFs is built.
 */
package app.agent2;

import android.os.StatFs;

import com.google.inject.Inject;

public class StatFsStorageSpaceProvider implements StorageSpaceProvider {
    private final StatFsProvider statsProvider;

    @Inject
    public StatFsStorageSpaceProvider(StatFsProvider statsProvider) {
        this.statsProvider = statsProvider;
    }

    @Override
    public long getAvailableBytes(String path) {
        StatFs stats = statsProvider.createStatFs(path);
        if (stats == null) {
            return 0;
        }

        // The cast widens to long before multiplying, so 4096 bytes times 1,000,000 blocks gives
        // 4,096,000,000 without int overflow.
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }
}
