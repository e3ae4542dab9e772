/*
 * Links the device agent to the Snap agent through SnapServiceConnection. It checks for a
 * compatible Snap package, pushes enabled and disabled app lists, and applies or clears a lockdown
 * profile built from stored app info and kiosk web view settings. Message-bus subscriptions react
 * to boot, device rename, package install, analytics and agent wipe events. Most remote calls
 * catch every exception and then log it or return false, null or an empty list. Lockdown setup
 * turns failures into ProfileSwitchException, and app syncing turns them into
 * WrappedMobiControlException. isSnapEnabled checks the local package version, while
 * isSnapInstalled asks the service.
 */
package app.snap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;

import lockdown.KioskBrowserSettings;
import lockdown.KioskProfile;
import lockdown.LockdownWebViewSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.catalog.AppCatalogEntry;
import app.lockdown.ProfileSwitchException;
import app.exceptions.WrappedMobiControlException;
import app.installinfo.AppConfigSource;
import app.lockdowncontrol.LockdownController;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import comm.messages.LogEventType;

import kotlin.text.StringsKt;

import net.quaritor.mobicontrol.appcontrol.PackageUpgradeHelper;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload;
import net.quaritor.snap.mcconnect.lockdown.WebViewSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles Snap application lockdown operations via Android binder interface.
 */
@Subscriber
public final class SnapLockdownManager implements SnapAppControl, AppConfigSource, LockdownController {
    private static final Logger LOG = LoggerFactory.getLogger(SnapLockdownManager.class);

    private final SnapServiceConnection snapService;
    private final Context context;
    private final MessageBus messageBus;
    private final LockdownSettingsStore lockdownStorage;
    private final KioskBrowserSettings kioskWebViewStorage;
    /**
     * Not final: the setter swaps in a new object, so code still holding the previous
     * AtomicBoolean no longer sees updates made through the getter.
     */
    private AtomicBoolean syncInProgress;

    @Inject
    public SnapLockdownManager(SnapServiceConnection snapUnifiedService,
                               Context context, MessageBus messageBus,
                               LockdownSettingsStore lockdownStorage, KioskBrowserSettings lockdownKioskWebViewStorage) {
        this.snapService = snapUnifiedService;
        this.context = context;
        this.messageBus = messageBus;
        this.lockdownStorage = lockdownStorage;
        this.kioskWebViewStorage = lockdownKioskWebViewStorage;
        this.syncInProgress = new AtomicBoolean(false);
    }

    @Override
    public AtomicBoolean getSyncInProgress() {
        return syncInProgress;
    }

    @Override
    public void setSyncInProgress(AtomicBoolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    /**
     * Decided only from the package manager. It is true when the Snap package is installed with a
     * version of at least REQUIRED_SNAP_VERSION, and false when the package is absent. A package
     * with no version name is treated as "0.0.0" and so fails the check.
     */
    @Override
    public boolean isSnapEnabled() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(SnapConstants.SNAP_PACKAGE_NAME, 0);

            String versionName = (packageInfo.versionName != null) ? packageInfo.versionName : "0.0.0";

            boolean isSupported = isVersionAtLeast(versionName, SnapConstants.REQUIRED_SNAP_VERSION);

            return isSupported;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares two version strings to determine if the installed version is greater than or equal to
     * the required version. Supports semantic versioning (e.g., "1.2.3").
     *
     * @param installedVersion The version currently installed on the device.
     * @param requiredVersion The minimum required version to check against.
     * @return true if installedVersion is >= requiredVersion, false otherwise.
     */
    private boolean isVersionAtLeast(String installedVersion, String requiredVersion) {
        // Each dot-separated part becomes an Integer, and non-numeric parts such as "3-beta" are
        // read as 0. A limit of 0 means no split limit, and an empty string yields one part, 0.
        List<Integer> installedParts = StringsKt.split(installedVersion, new String[]{"."}, false, 0).stream()
                .map(part -> {
                    Integer result = StringsKt.toIntOrNull(part);
                    return result != null ? result : 0;
                })
                .collect(Collectors.toCollection(ArrayList::new));

        List<Integer> requiredParts = StringsKt.split(requiredVersion, new String[]{"."}, false, 0).stream()
                .map(part -> {
                    Integer result = StringsKt.toIntOrNull(part);
                    return result != null ? result : 0;
                })
                .collect(Collectors.toCollection(ArrayList::new));

        // The shorter list is padded with zeros so both lists have maxLength parts. For example,
        // "2026" against "2026.0.0" becomes [2026, 0, 0] and compares equal.
        int maxLength = Math.max(installedParts.size(), requiredParts.size());
        int installedPadding = maxLength - installedParts.size();
        for (int i = 0; i < installedPadding; i++) {
            installedParts.add(0);
        }
        int requiredPadding = maxLength - requiredParts.size();
        for (int i = 0; i < requiredPadding; i++) {
            requiredParts.add(0);
        }

        // The first differing part decides. "2026.1" against "2026.0.0" compares [2026, 1, 0] with
        // [2026, 0, 0], and 1 > 0 returns true at index 1; "2025.9.9" returns false at index 0.
        for (int i = 0; i < maxLength; i++) {
            if (installedParts.get(i) > requiredParts.get(i)) {
                return true;
            } else if (installedParts.get(i) < requiredParts.get(i)) {
                return false;
            }
        }
        // If every part is equal, the installed version counts as at least the required one.
        return true;
    }

    @Override
    public boolean isSnapInstalled() {
        // Any exception from the service call is logged at debug level and reads as false.
        try {
            return snapService.isSnapEnabled();
        } catch (Exception e) {
            LOG.debug("Failed to connect with Snap agent");
        }
        return false;
    }

    @Override
    public boolean isApplicationInstalled(String packageName) {
        // Any exception reads as not installed; the second argument is passed as null.
        try {
            return snapService.isAppInstalled(packageName, null);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isLockdownActive() {
        // Lockdown counts as active when the stored settings mark the Snap home screen, without
        // asking the service.
        return lockdownStorage.isSnapHomeScreen();
    }

    @Override
    public List<SnapAppInfo> getInstalledApps() {
        // Maps each SnapAppDetails through AppInfoMapper. On any exception it returns an empty
        // list, so a failed call looks the same as having no installed apps.
        try {
            return snapService.getInstalledSnapApps().stream()
                    .map(AppInfoMapper.INSTANCE::toAppInfo)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    public void registerEnrollmentListener() throws ProfileSwitchException {
        // Any exception is rethrown as ProfileSwitchException with a fixed message.
        try {
            snapService.registerEnrollmentCallback();
        } catch (Exception e) {
            throw new ProfileSwitchException("Failed to register snap enrollment listener");
        }
    }

    @Override
    public void applyLockdownProfile(KioskProfile lockDownKioskModeProfile) throws ProfileSwitchException {
        // Reading storage and mapping happen before the try, so a failure there, such as a null
        // appInfo reaching the mapper, propagates as a runtime exception instead of
        // ProfileSwitchException.
        SnapAppInfo appInfo = lockdownStorage.readAppInfo();
        LockdownWebViewSettings lockdownWebviewSettings = kioskWebViewStorage.getSettings();

        SnapAppDetails snapAppDetails = AppInfoMapper.INSTANCE.toSnapAppDetails(appInfo);
        // The profile name is sent as the home screen id.
        String homeScreenId = lockDownKioskModeProfile.getProfileName();
        WebViewSettings webViewSettings = AppInfoMapper.INSTANCE.toWebViewSettings(lockdownWebviewSettings);
        LockdownProfilePayload lockdownProfilePayload = new LockdownProfilePayload(snapAppDetails, homeScreenId, webViewSettings);

        try {
            snapService.applyLockdownProfile(lockdownProfilePayload);
            LOG.debug("Snap lockdown profile successfully applied, HomeScreenId = {}", lockDownKioskModeProfile.getProfileName());
        } catch (Exception e) {
            throw new ProfileSwitchException("Failed to apply lockdown profile");
        }
    }

    @Override
    public int compareVersions(String packageName, String packageVersionName) {
        // The requested version is the first argument and the installed one the second; the
        // installed version is null when the service lookup throws or returns no details.
        String installedVersion = getInstalledVersion(packageName);
        return PackageUpgradeHelper.compareVersions(packageVersionName, installedVersion);
    }

    @Override
    public void removeLockdownProfile() {
        try {
            // Removing the profile is done by asking the service to refresh its state; failures
            // are only logged.
            snapService.refreshSnapState();
            LOG.debug("Snap lockdown profile successfully removed");
        } catch (Exception e) {
            LOG.debug("Error in removing snap lockdown profile");
        }

    }

    @Override
    public void applyAppPolicies(List<AppCatalogEntry> list, List<AppCatalogEntry> disabledAppList) throws WrappedMobiControlException {
        try {
            // Computed up front: if Snap is unavailable and both lists are empty, nothing is sent
            // and no failure is reported. Both lists must be non-null.
            boolean hasApps = !list.isEmpty() || !disabledAppList.isEmpty();
            boolean isSnapEnabled = isSnapEnabled();
            // This is a remote call on every sync; an exception inside it is caught there and
            // reads as false.
            boolean isSnapInstalled = isSnapInstalled();

            // Ensure both Snap is enabled and enrolled
            if (isSnapEnabled && isSnapInstalled) {
                // Entries whose getSnapAppInfo is null are skipped, so the lists sent may be
                // shorter than the inputs.
                List<SnapAppDetails> enabledApps = list.stream()
                        .map(app -> app.getSnapAppInfo())
                        .filter(Objects::nonNull)
                        .map(AppInfoMapper.INSTANCE::toSnapAppDetails)
                        .collect(Collectors.toList());

                List<SnapAppDetails> disabledApps = disabledAppList.stream()
                        .map(app -> app.getSnapAppInfo())
                        .filter(Objects::nonNull)
                        .map(AppInfoMapper.INSTANCE::toSnapAppDetails)
                        .collect(Collectors.toList());
                // Both lists go out in one call. The event listener is registered only after that
                // call succeeds, and a failure to register is only logged.
                snapService.applyAppLists(enabledApps, disabledApps);
                LOG.debug("Successfully synced " + enabledApps.size() + " snap applications");
                registerAppListener();
            } else if (hasApps) {
                reportSyncFailure(isSnapEnabled, isSnapInstalled);
            }
        } catch (Exception e) {
            // Any exception from the steps above, including one caused by a null list, is logged
            // and rethrown wrapped.
            LOG.error("Error syncing snap applications: " + e.getLocalizedMessage(), e);
            throw new WrappedMobiControlException("Failed to sync snap applications", e);
        }
    }

    /**
     * Returns the version name that the Snap service reports for the package, or null when the
     * service has no details or the call throws.
     */
    private String getInstalledVersion(String packageName) {
        try {
            SnapAppDetails appDetails = snapService.getAppDetails(packageName);
            return appDetails != null ? appDetails.getAppVersionName() : null;
        } catch (Exception e) {
            // version stays unknown
        }
        return null;
    }

    private void reportSyncFailure(boolean isSnapEnabled, boolean isSnapInstalled) {
        // Checked in this order, so when Snap is both below the required version and unreachable,
        // only the missing-agent message is sent.
        if (!isSnapEnabled) {
            LOG.debug("Sync failed: Compatible Snap agent is missing");
            sendCustomMessage(context.getString(SnapResourceIds.COMPATIBLE_AGENT_MISSING_MESSAGE));
        } else if (!isSnapInstalled) {
            LOG.debug("Sync failed: Snap agent is not enrolled or unreachable");
            sendCustomMessage(context.getString(R.string.str_snap_not_enrolled_error));
        }
    }

    @Override
    public void reapplyLockdownProfile() throws ProfileSwitchException {
        // Only RemoteException becomes ProfileSwitchException; other exceptions, such as those
        // from mapping a null stored appInfo, propagate unchanged. Unlike applyLockdownProfile,
        // this sends only the app details, not the home screen id or web view settings.
        try {
            SnapAppInfo appInfo = lockdownStorage.readAppInfo();
            snapService.updateAppDetails(AppInfoMapper.INSTANCE.toSnapAppDetails(appInfo));
        } catch (RemoteException e) {
            throw new ProfileSwitchException("Error applying snap lockdown profile");
        }
    }

    /**
     * Listening to the BOOT_COMPLETE event and starting the Snap lockdown service.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
    public void startLockdownService() {
        // An explicit action plus a package addresses the Snap lockdown service directly.
        // ContextCompat uses startForegroundService on Android O and later and startService before
        // that, and start failures are only logged.
        Intent intent = new Intent();
        intent.setAction(SnapConstants.LOCKDOWN_SERVICE_ACTION);
        intent.setPackage(SnapConstants.SNAP_PACKAGE_NAME);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            LOG.debug("Failed to start snap lockdown service", e);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED"))
    public void onDeviceNameChanged() {
        // Enrollment is cleared only when the service reports Snap available; a failed clear is
        // only logged.
        if (isSnapInstalled()) {
            try {
                snapService.clearEnrollment();
                LOG.debug("Device rename event successfully sent");
            } catch (Exception e) {
                LOG.debug("Failed to snd device rename event to snap");
            }
        }
    }

    /**
     * Listening to package install event and registering enrollment listener if the Snap agent
     * is installed and not enrolled
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onPackageInstalled(app.messagebus.Message2 message) throws ProfileSwitchException {
        // Reads the literal "package" key, which has the same value as SnapConstants.PACKAGE_KEY.
        // The listener is registered only when the package version qualifies, the service does not
        // yet report Snap, and no Snap lockdown is active. A ProfileSwitchException from
        // registering reaches the bus caller.
        if (SnapConstants.SNAP_PACKAGE_NAME.equals(message.getExtraData().getString("package"))) {
            if (isSnapEnabled() && !isSnapInstalled() && !isLockdownActive()) {
                registerEnrollmentListener();
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.action.LOCKDOWN_ANALYTICS_EVENT_ACTION"))
    public void onAnalyticsEvent(app.messagebus.Message2 intent) {
        // Events are dropped unless the stored settings mark Snap lockdown active.
        if (!isLockdownActive()) {
            LOG.debug("Snap Lockdown is not active. Skipping event dispatch.");
            return;
        }

        MessageBundle messageBundle = intent.getExtraData();
        String analyticsData = messageBundle.getString("AnalyticsData");
        String homeScreenId = messageBundle.getString("homeScreenId");

        // Null or empty analytics data drops the event; homeScreenId is not checked and may be
        // passed on as null.
        if (analyticsData == null || analyticsData.isEmpty()) {
            LOG.debug("Analytics data is missing. Event not sent.");
            return;
        }

        sendAnalyticsEvent(homeScreenId, analyticsData);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        try {
            // Wiping the agent resets Snap state; failures are only logged.
            snapService.resetSnapState();
            LOG.debug("Snap agent successfully un-enrolled");
        } catch (Exception e) {
            LOG.debug("Failed to un-enroll snap agent");
        }
    }

    /**
     * Registers the Snap app listener with the Snap service.
     */
    private void registerAppListener() {
        try {
            snapService.registerEventListener();
        } catch (Exception e) {
            LOG.debug("Failed to register snap app listener");
        }
    }

    private void sendAnalyticsEvent(String homeScreenId, String eventData) {
        // The version id sent is the version name kept in lockdown storage, read before the call.
        // A send failure is logged as an error and not rethrown.
        String versionId = lockdownStorage.getVersionName();
        try {
            snapService.reportEvent(homeScreenId, versionId, eventData);
            LOG.debug("Sent analytics event to Snap. HomeScreenId: {}, VersionId: {}, EventData: {}",
                    homeScreenId, versionId, eventData);
        } catch (Exception e) {
            LOG.error("Failed to send analytics event to Snap", e);
        }
    }

    private void sendCustomMessage(String message) {
        // Sent as a custom log event on the message bus.
        messageBus.sendMessage(DsMessage.create(message, LogEventType.CUSTOM_MESSAGE));
    }
}
