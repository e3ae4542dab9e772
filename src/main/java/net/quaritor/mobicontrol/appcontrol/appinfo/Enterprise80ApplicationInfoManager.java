/*
 * Replaces the inherited size lookup with the StorageStatsManager API. For each storage volume it
 * resolves a UUID, queries the package's stats for the current user, and sums cache, app (code)
 * and data bytes across volumes. Everything else is inherited, so getRunningApplicationDetails
 * gets these sizes through the overridden getApplicationSizeInfo. A failure on one volume is
 * logged and skipped, and the other volumes still count. If either system service is missing, all
 * three sizes are zero.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Enterprise80ApplicationInfoManager extends EnterpriseApplicationInfoManager {

	/**
	 * The package name fills the placeholder, and SLF4J logs the trailing exception argument with
	 * its stack trace.
	 */
	public static final String FAILED_MESSAGE = "Failed to retrieve application details for {}";
    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise80ApplicationInfoManager.class);
    private final Context context;

    @Inject
	public Enterprise80ApplicationInfoManager(final PackageManager packageManager,
											  final PackageSizeInfoManager packageSizeInfoManager,
											  final ApplicationProcessStatsManager applicationProcessStatsManager,
											  final ApplicationInfoHelper applicationInfoHelper, Context context) {
		super(packageManager, packageSizeInfoManager, applicationProcessStatsManager, applicationInfoHelper);
        this.context = context;
    }

    @Override
    public ApplicationSizeInfo getApplicationSizeInfo(String packageName) {
        final StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null && storageStatsManager != null) {
            long cacheSize = 0;
            long codeSize = 0;
            long dataSize = 0;
            final List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            for (final StorageVolume storageVolume : storageVolumes) {
                final String uuidStr = storageVolume.getUuid();
                UUID uuid;
                try {
                    // A volume without a UUID string is the default volume, so it is queried with
                    // StorageManager.UUID_DEFAULT.
                    if (uuidStr == null) {
                        uuid = StorageManager.UUID_DEFAULT;
                    } else {
                        uuid = UUID.fromString(uuidStr);
                    }
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn(FAILED_MESSAGE, packageName, ex);
                    uuid = null;
                }
                if (uuid != null) {
                    // Stats are read for the calling process's own user only.
                    final UserHandle user = android.os.Process.myUserHandle();
                    try {
                        final StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageName, user);
                        cacheSize += storageStats.getCacheBytes();
                        codeSize += storageStats.getAppBytes();
                        dataSize += storageStats.getDataBytes();
                    } catch (PackageManager.NameNotFoundException ex) {
                        LOGGER.warn(FAILED_MESSAGE, packageName, ex);
                    } catch (IOException ex) {
                        LOGGER.warn(FAILED_MESSAGE, packageName, ex);
                    } catch (SecurityException ex) {
                        LOGGER.warn(FAILED_MESSAGE, packageName, ex);
                    }

                }
            }
            return new ApplicationSizeInfo(cacheSize, codeSize, dataSize);
        } else {
            return new ApplicationSizeInfo(0L, 0L, 0L);
        }
    }
}
