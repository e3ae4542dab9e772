/*
 * Wraps the Sony enterprise Configuration install and uninstall calls so each one passes the
 * injected device admin. Install failures of any Throwable and uninstall failures of any Exception
 * are logged and returned as UNEXPECTED_ERROR instead of being thrown.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.net.Uri;

import com.google.inject.Inject;
import com.sonymobile.enterprise.Configuration;
import com.sonymobile.enterprise.InstallObserver;
import com.sonymobile.enterprise.UninstallObserver;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApplicationInstallationWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApplicationInstallationWrapper.class);
    /**
     * Sentinel for a vendor call that threw. It is negative, so both SonyApkInstaller and
     * SonyApplicationUninstallationManager treat it as a rejected request.
     */
    public static final int UNEXPECTED_ERROR = -99999;
    private final Configuration configuration;
    private final ComponentName deviceAdmin;

    @Inject
    public SonyApplicationInstallationWrapper(final Configuration configuration, final @Admin ComponentName deviceAdmin) {
        this.configuration = configuration;
        this.deviceAdmin = deviceAdmin;
    }

    public int installPackage(final boolean installOptions, final Uri uri, final InstallObserver observer) {
        try {
            // Returns the vendor's request code. The observer passed in is the one the callers
            // later block on for the final result.
            return configuration.installPackage(deviceAdmin, installOptions, uri, observer);
        } catch (final Throwable throwable) {
            LOGGER.error("unexpected exception", throwable);
            return UNEXPECTED_ERROR;
        }
    }

    public int uninstallPackage(final boolean flags, final String packageName, final boolean keepData, final UninstallObserver observer) {
        try {
            return configuration.uninstallPackage(deviceAdmin, flags, packageName, keepData, observer);
        } catch (final Exception e) {
            LOGGER.error("unexpected exception", e);
            return UNEXPECTED_ERROR;
        }
    }
}
