/*
 * Tracks packages whose installation failed and drives a scheduler. Each package newly added to
 * the set triggers onStarted, and onFinished is called when an install message removes the last
 * tracked package. Both message kinds enter through receive, which does nothing unless the
 * AppCatalogue FailedInstallationStatusSupported setting reads true. The set keeps insertion
 * order. getFailedInstallationApps hands out a copy, and clearFailedInstallationApps empties it
 * without telling the scheduler.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.LinkedHashSet;
import java.util.Set;

import app.catalog.ScriptListener;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Message2;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

@Subscriber
public final class FailedInstallationStatusHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(FailedInstallationStatusHandler.class);
    private static final String PACKAGE_EXTRA_DATA_STRING_FOR_CLASSIC = "package";
    /**
     * Gives other code access to the setting key through
     * Companion.getFailedInstallationStatusSupported().
     */
    public static final Companion Companion = new Companion();
    private static final SettingsKey failedInstallationStatusSupported =
            SettingsKey.forSectionAndKey("AppCatalogue", "FailedInstallationStatusSupported");

    private final ScriptListener failedInstallationStatusScheduler;
    private final SettingsStorage settingStorage;
    /**
     * Holds one entry per package; the scheduler is kept running while it is non-empty.
     */
    private final Set<String> failedInstallationApps;

    @Inject
    public FailedInstallationStatusHandler(
            ScriptListener failedInstallationStatusScheduler,
            SettingsStorage settingStorage
    ) {
        this.failedInstallationStatusScheduler = failedInstallationStatusScheduler;
        this.settingStorage = settingStorage;
        this.failedInstallationApps = new LinkedHashSet<>();
    }

    public final void clearFailedInstallationApps() {
        // Does not call onFinished, so a scheduler started by earlier failures is left as it was.
        this.failedInstallationApps.clear();
    }

    /**
     * Hands out the result of CollectionsKt.toSet, not the live field.
     */
    public final Set<String> getFailedInstallationApps() {
        return CollectionsKt.toSet(this.failedInstallationApps);
    }

    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED"),
            @Subscription(value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"),
    })
    public final void receive(Message2 message) {
        // The setting is read on every message, so changing it takes effect for the next message
        // without recreating the handler.
        if (!this.isFailedInstallationStatusSupported()) {
            LOGGER.debug("Failed Installation Status is not supported. Skipping...");
            return;
        }

        String action = message.getDestination();
        int hashCode = action.hashCode();
        // Each branch checks a hash value and then confirms the destination with equals. Only the
        // two exact subscribed destinations are acted on; any other destination is ignored.
        if (hashCode != -88993075) {
            if (hashCode == 1890582933 && action.equals("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED")) {
                this.reportFailedInstallationStatus(message);
            }
        } else if (action.equals("net.quaritor.mobicontrol.PACKAGE_INSTALLED")) {
            this.updateFailedInstallationApps(message);
        }

    }

    public final void reportFailedInstallationStatus(Message2 message) {
        String failedInstallation = this.getPackageFromPackageNotificationMessage(message);
        // A message without a usable package name is logged and ignored, leaving the set and
        // scheduler untouched.
        if (StringsKt.isBlank(failedInstallation)) {
            LOGGER.debug("No package received to report failure. Skipping...");
        } else {
            LOGGER.debug("Received failed installation status for " + failedInstallation + ".");
            // add returns false for a package already tracked, so two failures for "com.a" call
            // onStarted only once.
            if (this.failedInstallationApps.add(failedInstallation)) {
                this.failedInstallationStatusScheduler.onStarted();
            }
        }
    }

    public final void updateFailedInstallationApps(Message2 message) {
        String installedApp = this.getPackageFromPackageNotificationMessage(message);
        if (StringsKt.isBlank(installedApp)) {
            LOGGER.debug("No installed package received. Skipping...");
        } else {
            LOGGER.debug("Received installation status for " + installedApp + ".");
            // remove returns false for a package that never failed, so ordinary install messages
            // never reach the scheduler.
            if (this.failedInstallationApps.remove(installedApp)) {
                this.cancelScheduledFailedInstallationStatusReportIfNotRequired();
            }
        }
    }

    private final String getPackageFromPackageNotificationMessage(Message2 message) {
        // A missing extra becomes "" so the blank checks below never see null.
        String packageName = message.getBundle().getString("package_name");
        if (packageName == null) {
            packageName = "";
        }

        String classicPackageName = message.getBundle().getString("package");
        if (classicPackageName == null) {
            classicPackageName = "";
        }

        // prefer "package_name", fall back to the classic "package" extra
        if (!StringsKt.isBlank(packageName)) {
            // For example, package_name "com.a" with package "com.b" gives "com.a". A blank
            // package_name falls back to "com.b". Both missing gives "", which callers treat as
            // blank.
            classicPackageName = packageName;
        }

        return classicPackageName;
    }

    private final void cancelScheduledFailedInstallationStatusReportIfNotRequired() {
        // Checked only after a successful removal, so onFinished runs when the last tracked
        // package is installed.
        if (this.failedInstallationApps.isEmpty()) {
            this.failedInstallationStatusScheduler.onFinished();
        }
    }

    private final boolean isFailedInstallationStatusSupported() {
        // An absent value counts as false, so the feature is off unless the setting is stored as
        // true.
        return this.settingStorage.read(failedInstallationStatusSupported).toOptional().or(false);
    }

    public static final class Companion {

        private Companion() {
        }

        public final SettingsKey getFailedInstallationStatusSupported() {
            return FailedInstallationStatusHandler.failedInstallationStatusSupported;
        }

    }
}
