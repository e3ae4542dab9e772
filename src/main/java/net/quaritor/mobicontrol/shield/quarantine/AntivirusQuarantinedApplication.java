/*
 * Quarantined application record that adds a content hash and the quarantine file location to
 * QuarantinedApplication, and maps itself to the quarantined_app table for
 * AntivirusQuarantineStorage. A restore passes the quarantined file's path to the RestoreListener
 * for installation, deletes the file, and then reports success by asking the package manager
 * whether the package is installed.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntivirusQuarantinedApplication extends QuarantinedApplication implements AntivirusQuarantinedItem {

    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusQuarantinedApplication.class);

    private final String hash;
    private final String quarantinedLocation;

    public AntivirusQuarantinedApplication(final String packageName, final String packageDisplayName, final String hash, final String quarantinedLocation,
                                           final ThreatInfo threatInfo) {
        super(packageName, packageDisplayName, threatInfo);
        this.hash = hash;
        this.quarantinedLocation = quarantinedLocation;
    }

    @Override
    public String getHash() {
        return hash;
    }

    /**
     * Derived, not stored: the parent directory of the quarantined file, plus the package name,
     * plus ".apk". For example, location /q/x1 with package com.a.b gives /q/com.a.b.apk. The
     * quarantined location must have a parent directory.
     */
    @Override
    public String getOriginalLocation() {
        File parent = new File(quarantinedLocation).getParentFile();
        return parent.getAbsolutePath() + File.separator + getPackageName() + ".apk";
    }

    @Override
    public String getQuarantinedLocation() {
        return quarantinedLocation;
    }

    @Override
    public String getTableName() {
        return AntivirusQuarantineStorage.TABLE_NAME_QUARANTINED_APP;
    }

    /**
     * Returns true only when getPackageInfo succeeds and reports the same package name. A missing
     * package is logged at info level and any other runtime failure at warn level, and both return
     * false.
     */
    public boolean isApplicationInstalled(final String applicationPackage, final Context context) {
        // Packages are assumed as non-install until we have real evidence of
        // their installed State.
        boolean isInstalled = false;

        // Try to get package state.
        try {
            isInstalled =
                    context.getPackageManager().getPackageInfo(applicationPackage, 0).packageName
                            .equals(applicationPackage);
        } catch (final PackageManager.NameNotFoundException e) {
            LOGGER.info("Could not find package: {}", applicationPackage, e);
        } catch (final RuntimeException e) {
            LOGGER.warn("Could not find package: {}", applicationPackage, e);
        }
        return isInstalled;
    }
    /**
     * The result is the package state checked right after installApp returns. The outcome of
     * deleting the file is only logged and does not affect the return value.
     */
    @Override
    public boolean restore(final File quarantinedFile, final RestoreListener restoreListener,
                           final Context context) {
        restoreListener.installApp(quarantinedFile.getAbsolutePath());
        boolean deleted = quarantinedFile.delete();
        LOGGER.debug("file {} has been deleted :{}", quarantinedFile, deleted);
        return isApplicationInstalled(getPackageName(), context);
    }

    @Override
    public QuarantinedItem get() {
        return this;
    }
}
