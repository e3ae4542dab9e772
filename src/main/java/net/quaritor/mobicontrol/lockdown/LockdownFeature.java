/*
 * Drives the device lockdown lifecycle from admin apply, rollback and wipe requests and from
 * message-bus events. doApply checks prerequisites and returns early when lockdown is disabled in
 * settings. Otherwise it moves kiosk files out of an optional subfolder, loads profiles, and
 * switches to the post-auth profile, the general profile or none. It then starts or stops each
 * tracker according to settings. switchProfile either reapplies a profile inside an active
 * lockdown or prepares state and enters lockdown through applyPendingLockdown and enterLockdown.
 * The shared inLockdownMode flag is set through setLockdownMode, which also broadcasts start or
 * finish. doRollback stops tracking, undoes the blacklist, lock and launcher state, and disables
 * lockdown in settings. The empty or false protected hooks are extension points for subclasses.
 */
package net.quaritor.mobicontrol.lockdown;

import app.customdata.CustomData;
import app.feature.FeatureException;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.feature.ReportingAdminFeature;
import app.lockdown3.HomeLauncherManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.netinfo.ConnectivityState;
import app.script.ScriptStorage;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import app.util2.KeyValueStore;
import app.util2.StringUtils;

import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;

import app.lockdown.ProfileSwitchException;

import lockdown.BlacklistErrorHandler;
import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownController3;
import lockdown.LockdownEventType;
import lockdown.LockdownMessageFilter;
import lockdown.KioskProfile;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHandler;
import lockdown.menu.MenuItem2;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.reporting.FeatureReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy.feature.FeatureType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feature for lockdown.
 */
@Subscriber
public class LockdownFeature extends ReportingAdminFeature implements BlacklistErrorHandler, LockdownController3 {
    private static final Logger logger = LoggerFactory.getLogger(LockdownFeature.class);

    /**
     * Whether lockdown is currently entered; in this class it changes only through
     * setLockdownMode. It is read both by message handlers and by tasks run on the Pipeline. It
     * gates web view refreshes, package-change refreshes and which branch switchProfile takes.
     */
    protected AtomicBoolean inLockdownMode = new AtomicBoolean();
    protected final LockdownSettingsStore settings;

    private final LockdownTrackerManager trackingService;
    private final Pipeline taskRunner;
    private final MessageBus eventDispatcher;
    private final LockdownHtmlProvider profileProvider;
    private final LockdownBlacklistSource profileApplier;
    private final LockdownController stateManager;
    private final PathProvider storageInfo;
    private final ScriptStorage scriptRunner;
    private final SingleAppModeHandler lockTaskController;
    private final ManualBlacklistManager modeChecker;
    private final PayloadExecutor reporter;
    private final ConnectivityState networkMonitor;
    protected final HomeLauncherManager kioskManager;
    private final PayloadDispatcher payloadDispatcher;
    private final LockdownMessageFilter simStateChecker;

    /**
     * Injected by Guice. The context, Pipeline, reporter and settings also go to
     * ReportingAdminFeature, and settings is kept here as well for the lockdown checks.
     */
    @Inject
    public LockdownFeature(final LockdownSettingsStore settings,
                           final LockdownTrackerManager trackingService,
                           final AdminContext context,
                           final Pipeline taskRunner,
                           final MessageBus eventDispatcher,
                           final LockdownHtmlProvider profileProvider,
                           final LockdownBlacklistSource profileApplier,
                           final LockdownController stateManager,
                           final PathProvider storageInfo,
                           final ScriptStorage scriptRunner,
                           final PayloadExecutor reporter,
                           final ConnectivityState networkMonitor,
                           final HomeLauncherManager kioskManager,
                           final SingleAppModeHandler lockTaskController,
                           final ManualBlacklistManager modeChecker,
                           final PayloadDispatcher payloadDispatcher,
                           final LockdownMessageFilter simStateChecker) {
        super(context, taskRunner, reporter, settings);

        this.settings = settings;
        this.trackingService = trackingService;

        this.taskRunner = taskRunner;
        this.eventDispatcher = eventDispatcher;

        this.profileProvider = profileProvider;
        this.profileApplier = profileApplier;
        this.stateManager = stateManager;

        this.storageInfo = storageInfo;
        this.scriptRunner = scriptRunner;
        this.lockTaskController = lockTaskController;
        this.modeChecker = modeChecker;
        this.reporter = reporter;
        this.networkMonitor = networkMonitor;
        this.kioskManager = kioskManager;
        this.payloadDispatcher = payloadDispatcher;
        this.simStateChecker = simStateChecker;
    }

    /**
     * Foreground and battery-charging tracking follow only the SNAP home screen setting and,
     * unlike most other trackers, are not gated by hasHomeScreenConfigType.
     */
    private void updateForegroundTracking() {
        if (settings.isSnapHomeScreen()) {
            logger.debug("Starting foreground app tracking");
            trackingService.startForegroundAppTracker();
        } else {
            logger.debug("Stopping foreground app tracking");
            trackingService.stopForegroundAppTracker();
        }
    }

    private void updateGeofenceTracking() {
        // Without a home screen config type this does nothing, leaving the geofence tracker in
        // whatever state it had. The logout, battery, cellular and disconnection updates follow
        // the same pattern.
        if (settings.hasHomeScreenConfigType()) {
            if (settings.isGeofenceEnabled()) {
                logger.debug("Starting Geofence tracking");
                trackingService.registerGeofenceTracker(this);
            } else {
                logger.debug("Stopping Geofence tracking");
                trackingService.stopGeofenceTracker();
            }
        }
    }

    private void updateLogoutTracking() {
        if (settings.hasHomeScreenConfigType()) {
            // The logout tracker runs only while a kiosk user is logged in.
            // onAuthenticationProfileAction calls this method first, so a login or logout updates
            // the tracker before the profile is chosen.
            if (settings.isKioskUserLoggedIn()) {
                logger.debug("Starting logout tracking");
                trackingService.registerLogoutTracker(this);
            } else {
                logger.debug("Stopping logout tracking");
                trackingService.stopLogoutTracker();
            }
        }
    }

    private void executeScriptIfPresent(final String scriptName) {
        // Null or empty names are skipped, so runScript never receives null from this path;
        // callers pass "" when no script is wanted.
        if (!StringUtils.isNullOrEmpty(scriptName)) {
            logger.debug("Executing lockdown script");
            runScript(scriptName);
        }
    }

    private void updateSpeedTracking() {
        // Speed tracking is not gated by the home screen config type, and stopAllTracking does not
        // touch it, so the rollback paths stop it explicitly.
        if (settings.isSpeedEnabled()) {
            logger.debug("Starting speed tracking");
            trackingService.registerSpeedTracker(this);
        } else {
            logger.debug("Stopping speed tracking");
            trackingService.stopSpeedTracker();
        }
    }

    /**
     * True only when lock task is allowed and the draw-over permission is not granted; subclasses
     * that override isLockTaskAllowed change this as well.
     */
    private boolean isLockdownEnforced() {
        return isLockTaskAllowed() && !lockTaskController.isDrawOverPermissionGranted();
    }

    private void handlePackageChange(Message2 message) {
        // Matching uses contains, so a change to package "a.b" also refreshes a profile whose item
        // package is "a.b.c". The loop stops at the first match, so the provider is refreshed at
        // most once per message. Outside lockdown, or without a current profile, the message is
        // ignored.
        String packageName = message.getBundle().getString("package_name");
        if (inLockdownMode.get()) {
            KioskProfile profile = profileProvider.getProfile();
            if (profile != null) {
                for (MenuItem2 item : profile.getMenuItems()) {
                    String itemPackage = item.getPackageName();
                    if (itemPackage != null && itemPackage.contains(packageName)) {
                        profileProvider.refresh();
                        break;
                    }
                }
            }
        }
    }

    private void refreshWebViewNotification() {
        // Same guard as refreshKioskWebView, but it sends the notification refresh action and logs
        // when no lockdown profile is active.
        if (isLockdownProfileActive()) {
            profileProvider.refreshHtml(false);
            eventDispatcher.send(Message2.of(LockdownConstants.WEBVIEW_REFRESH_NOTIFICATION_ACTION));
        } else {
            logger.debug("Error, lockdownMode is not enabled");
        }
    }

    private void stopAllTracking() {
        // Without a home screen config type nothing is stopped, including the foreground and
        // charging trackers that were started without that check. The onPostApply hook also runs
        // only inside this branch.
        if (settings.hasHomeScreenConfigType()) {
            trackingService.stopCellularTracker();
            trackingService.stopBatteryTracker();
            trackingService.stopDisconnectTracker();
            trackingService.stopGeofenceTracker();
            trackingService.stopBatteryChargingTracker();
            trackingService.stopForegroundAppTracker();
            onPostApply();
        }
    }

    private void prepareKioskFolder() {
        // Files in the settings' subfolder of the kiosk directory are moved up into the directory
        // itself; with no subfolder the directory is used as it is.
        final String kioskFolder = storageInfo.getKioskDirectory();
        Optional<String> subFolder = settings.getSubFolder();
        if (subFolder.isPresent()) {
            // Built by plain concatenation, so the path depends on kioskFolder's own trailing
            // separator; withTrailingSeparator is applied to the result before it is used.
            final String fullPathTmp = kioskFolder+subFolder.get();
            final String fullPath = FileUtils2.withTrailingSeparator(fullPathTmp);
            logger.debug("Kiosk Folder with SubFolder value: '{}'", fullPath);
            moveKioskFiles(kioskFolder, fullPath);
        } else {
            logger.debug("Kiosk SubFolder value not provided, keep using the default value: '{}'", kioskFolder);
        }
    }

    private void setLockdownMode(boolean mode) {
        logger.debug("inLockdownMode: {}", mode);
        // The flag is updated before the start or finish message goes out, so a receiver that
        // queries this feature sees the new state.
        inLockdownMode.set(mode);
        eventDispatcher.send(Message2.of(LockdownConstants.LOCKDOWN_PACKAGE, (mode ? "start" : "finish")));
    }

    private void switchProfile(final KioskProfile profile, final String scriptName) throws ProfileSwitchException {
        // A null profile means no lockdown: policy is rolled back, the flag is cleared and the
        // script still runs.
        if (profile == null) {
            rollbackLockdownPolicy();
            setLockdownMode(false);
            executeScriptIfPresent(scriptName);
            return;
        }

        logger.debug("Switching profile to {}", profile.getProfileType());

        // The new profile is stored in the provider, and its type in settings, before any apply
        // step, so getProfile and a later enterLockdown both see it.
        profileProvider.setProfile(profile);
        settings.setKioskProfileSection(profile.getProfileType());

        // Lock task listening is stopped here and restarted by refreshState, if lock task is
        // allowed. Both branches below reach refreshState, since applyProfile2 calls it in each of
        // its paths.
        lockTaskController.stopListening();

        // Already in lockdown: reapply in place and announce the switch. Not yet in lockdown: when
        // lockdown is enabled, reset the blacklist only if the device mode must change, then reset
        // the device mode. After that, refresh state and enter lockdown if enabled.
        if (inLockdownMode.get()) {
            applyProfile2(profile);
            eventDispatcher.send(Message2.of(LockdownConstants.AUTOLAUNCH_ACTION, LockdownConstants.LockdownActionConstants.LOCKDOWN_PROFILE_SWITCHED));
            if (profileProvider.hasBlockedPackage()) {
                refreshKioskWebView();
            }
        } else {
            if (isSingleAppMode()) {
                if (isModeChangeRequired()) {
                    profileApplier.resetBlacklist(profile);
                }

                resetDeviceMode();
            }
            refreshState();
            applyPendingLockdown();
        }

        executeScriptIfPresent(scriptName);
    }

    private void runScript(final String scriptName) {
        logger.debug("begin - {}", scriptName);

        // Resolves scriptName against the kiosk directory and hands that File to
        // scriptRunner.saveFile; the null branch only logs.
        if (scriptName == null) {
            logger.info("- script name is null.");
        } else {
            logger.info("- executing script.");
            scriptRunner.saveFile(new File(storageInfo.getKioskDirectory(), scriptName));
        }
        logger.debug("- end");
    }

    private void updateBatteryChargingTracking() {
        if (settings.isSnapHomeScreen()) {
            logger.debug("Starting battery charging tracking");
            trackingService.startBatteryChargingTracker();
        } else {
            logger.debug("Stopping battery charging tracking");
            trackingService.stopBatteryChargingTracker();
        }
    }

    private void updateBatteryTracking() {
        if (settings.hasHomeScreenConfigType()) {
            if (settings.isBatteryEnabled()) {
                logger.debug("Starting Battery tracking");
                trackingService.registerBatteryTracker(this);
            } else {
                logger.debug("Stopping Battery tracking");
                trackingService.stopBatteryTracker();
            }
        }
    }

    private void updateCellularTracking() {
        if (settings.hasHomeScreenConfigType()) {
            if (settings.isCellularEnabled()) {
                logger.debug("Starting cellular tracking");
                trackingService.registerCellularTracker(this);
            } else {
                logger.debug("Stopping cellular tracking");
                trackingService.stopCellularTracker();
            }
        }
    }

    private void updateDisconnectionTracking() {
        if (settings.hasHomeScreenConfigType()) {
            if (settings.isDisconnectEnabled()) {
                logger.debug("Starting Disconnection tracking");
                trackingService.registerDisconnectTracker(this);
            } else {
                logger.debug("Stopping Disconnection tracking");
                trackingService.stopDisconnectTracker();
            }
        }
    }

    protected void applyProfile2(final KioskProfile profile) throws ProfileSwitchException {
        // When the device mode has to change, the blacklist and device mode are reset and lockdown
        // is entered again through applyPendingLockdown, whose enterLockdown applies the blacklist
        // and calls onProfileApplied. Otherwise the mode is kept, clearBlacklist is called for the
        // profile and onProfileApplied runs directly.
        if (isModeChangeRequired()) {
            profileApplier.resetBlacklist(profile);
            resetDeviceMode();
            refreshState();
            applyPendingLockdown();
        } else {
            refreshState();
            profileApplier.clearBlacklist(profile);
            onProfileApplied(profile);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"), @Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED") })
    public void onPackageBroadcast(final Message2 message) {
        // Install and uninstall broadcasts both end here; the bundle is read for the package under
        // "package_name".
        handlePackageChange(message);
    }

    /**
     * Hook run after a profile takes effect, from enterLockdown or from the in-place path of
     * applyProfile2; a thrown ProfileSwitchException aborts that caller.
     */
    protected void onProfileApplied(KioskProfile profile) throws ProfileSwitchException {
        // Empty
    }

    /* package */ boolean isLockdownRequired() {
        // Requires lockdown to be active or enabled, and also that lock task is allowed while the
        // draw-over permission is missing.
        return (inLockdownMode.get() || isSingleAppMode()) && isLockdownEnforced();
    }

    /**
     * Overriding this also changes isLockdownEnforced, isLockdownRequired and whether refreshState
     * starts lock task listening.
     */
    protected boolean isLockTaskAllowed() {
        return lockTaskController.isSingleAppModeActive();
    }

    protected boolean isLockdownProfileActive() {
        // Needs both a current profile and the lockdown flag; every kiosk web view refresh is
        // gated on this.
        return profileProvider.getProfile() != null && inLockdownMode.get();
    }

    /* package */ boolean isModeChangeRequired() {
        boolean deviceModeRequired = isDeviceModeActive();
        boolean deviceModeEnabled = modeChecker.isEnabled();

        //Don't change device mode if required and enabled
        if (deviceModeRequired && deviceModeEnabled) {
            return false;
        }

        // Reached only when at least one of the two values is false. Active but not enabled (true,
        // false), or enabled but not active (false, true), returns true. Neither (false, false)
        // falls through to isAdditionalCheckRequired, which is false here.
        if (deviceModeRequired != deviceModeEnabled) {
            return true;
        }

        return isAdditionalCheckRequired();
    }

    /**
     * Subclass hook, consulted only when device mode is neither active nor enabled.
     */
    protected boolean isAdditionalCheckRequired() {
        return false;
    }

    /* package */ boolean isDeviceModeActive() {
        return modeChecker.isActive();
    }

    /**
     * A subclass returning true makes the option-based handlers refresh without checking their
     * option. The connection and SIM handlers still need a connected network or a matching SIM
     * message.
     */
    protected boolean isRefreshForced() {
        return false;
    }

    /* package */ void moveKioskFiles(final String kioskFolder, final String subFolder) {
        // Moves each entry of subFolder up into kioskFolder, replacing existing files but skipping
        // names already taken by a directory, then deletes subFolder. The target path is
        // kioskFolder plus the entry name with no separator added. A path that is not a directory
        // is only logged.
        final File subFolderPath = new File(subFolder);
        if (subFolderPath.isDirectory()) {
            final File[] inputFiles = subFolderPath.listFiles();
            // listFiles returns null when the directory cannot be read; in that case nothing is
            // moved or deleted.
            if (inputFiles == null) {
                logger.error("Kiosk SubFolder '{}' failed to list files", subFolder);
            } else {
                for (File inputFile : inputFiles) {
                    File outputFile = new File(kioskFolder + inputFile.getName());
                    if (outputFile.exists()) {
                        if (outputFile.isDirectory()) {
                            logger.error("Failed to move file: '{}'. It's already an existing directory", outputFile);
                            continue;
                        }
                        // A failed delete is logged, but the move is still attempted.
                        if (!outputFile.delete()) {
                            logger.error("Failed to delete existing file: '{}'", outputFile);
                        }
                    }
                    try {
                        Files.move(inputFile, outputFile);
                    } catch (IOException e) {
                        logger.error("Failed to move Kiosk file: '{}' from subfolder", outputFile, e);
                    }
                }
                // File.delete removes only an empty directory, so any skipped or failed entry
                // leaves the subfolder in place.
                if (!subFolderPath.delete()) {
                    logger.error("Couldn't delete Kiosk subfolder: '{}'", subFolder);
                }
            }
        } else {
            logger.error("Kiosk SubFolder '{}' is not an existing directory", subFolder);
        }
    }

    protected void startRestriction() {
        eventDispatcher.send(Message2.of(LockdownConstants.LOCKDOWN_PACKAGE, LockdownConstants.LockdownActionConstants.START_RESTRICTION));
    }

    /**
     * rollbackLockdownPolicy sends this before resetting the blacklist and stopping lockdown.
     */
    protected void stopRestriction() {
        eventDispatcher.send(Message2.of(LockdownConstants.LOCKDOWN_PACKAGE, LockdownConstants.LockdownActionConstants.STOP_RESTRICTION));
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lockdown.authentication.profile"))
    public void onAuthenticationProfileAction(final Message2 message) {
        try {
            updateLogoutTracking();
            profileProvider.clearKioskPostAuthProfile();

            KioskProfile profile = null;
            String scriptName = message.getBundle().getString("ScriptName");
            // Post-auth takes precedence over the general kiosk profile. With neither enabled,
            // profile stays null and the queued switch removes lockdown.
            if (settings.isPostAuthEnabled()) {
                profile = profileProvider.getKioskPostAuthProfile();
            } else if (settings.isKioskEnabled()) {
                profile = profileProvider.getKioskProfile();
            }
            // A missing ScriptName becomes "", which the script step skips; the switch itself is
            // queued on the Pipeline.
            handleBlacklistError(profile, scriptName == null ? "" : scriptName);
            if (profile != null) {
                // Only the post-auth and general kiosk modes are reported; any other mode found
                // for the profile type reports nothing.
                final LockdownMode lockdownMode = LockdownMode.Companion.findByProfileId(profile.getProfileType());
                if (lockdownMode == LockdownMode.KIOSK_POST_AUTH) {
                    reportLockdownEvent(profile, LockdownEventType.LOCKDOWN_POST_AUTH_APPLIED);
                } else if (lockdownMode == LockdownMode.KIOSK) {
                    reportLockdownEvent(profile, LockdownEventType.LOCKDOWN_GENERAL_APPLIED);
                }
            }
        } catch (ProfileSwitchException e) {
            Preconditions.fail("Authentication Profile Action - failed to switch profile" + e);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionStateChanged(final Message2 message) {
        logger.debug("onConnectionStateChanged, ConnectionState: {}", message.getValue());

        String action = message.getValue();
        // Example: "connected" with the network up refreshes only when option three is enabled or
        // refresh is forced. Any other value, or "connected" with no network available, only logs.
        if ("connected".equals(action) && networkMonitor.isNetworkAvailable()) {
            if (profileProvider.isOptionThreeEnabled() || isRefreshForced()) {
                refreshKioskWebView();
            }
        } else {
            logger.debug("Ignored connection state change refreshKioskWebView!");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.customattr.UPDATE"))
    public void onCustomAttributeUpdate() {
        refreshKioskWebView();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.customdata.UPDATE"))
    public void onCustomDataUpdate(final Message2 message) {
        // The updated entries are read from the "CustomDataList" bundle entry, and the provider
        // checks them for blacklisted apps.
        ArrayList<CustomData> updates = message.getBundle().getArrayList("CustomDataList");
        if (profileProvider.hasBlacklistedApp(updates) || isRefreshForced()) {
            refreshKioskWebView();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.settings.DEVICE_LOCATION_CHANGED"))
    public void onDeviceLocationChanged() {
        // Location changes refresh only under option one, and device name changes only under
        // option two, unless refresh is forced.
        if (profileProvider.isOptionOneEnabled() || isRefreshForced()) {
            refreshKioskWebView();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED"))
    public void onDeviceNameChanged() {
        if (profileProvider.isOptionTwoEnabled() || isRefreshForced()) {
            refreshKioskWebView();
        }
    }

    @SuppressWarnings("unused")
    @Subscriptions(@Subscription(LockdownConstants.CONFIGURATION_IN_PROGRESS_ACTION))
    public void onLockdownConfigurationInProgress(final Message2 message) {
        // handlePostStartupDsReadyMessage checks this mark, so a restart before configuration
        // completes is reported to the server instead of being re-applied.
        settings.markConfigurationIncomplete();
    }

    @Override
    public void applyProfile(final KioskProfile profile) throws ProfileSwitchException {
        // Interface entry point; a subclass overriding applyProfile2 changes both this and the
        // in-lockdown branch of switchProfile.
        applyProfile2(profile);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED"))
    public void onSimStateChanged(final Message2 message) {
        // The keyguard check, or a forced refresh, comes first; only then is simStateChecker asked
        // whether the message matches.
        if (profileProvider.isKeyguardDisabled() || isRefreshForced()) {
            if (simStateChecker.matches(message)) {
                refreshKioskWebView();
            }
        } else {
            logger.debug("Skipped refreshKioskWebView");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.notification.lockdown.refresh"))
    public void onLockdownRefreshNotification() {
        if (profileProvider.hasBlockedPackage()) {
            refreshWebViewNotification();
        }
    }

    @Override
    public void handleRequest(final KeyValueStore keyValue) throws FeatureException {
        // Builds a LOCKDOWN feature report from the request and the settings, and runs it through
        // the report service with rollback passed as a method reference.
        FeatureReport report = FeatureReport.create(FeatureType.LOCKDOWN, keyValue, settings);
        getFeatureReportService().runTask(report, this::rollback);
    }

    @Override
    public boolean isLocked() {
        // Reports locked whenever settings hold multiple kiosk entries, independent of
        // inLockdownMode.
        return settings.hasMultipleKioskEntries();
    }

    protected void refreshKioskWebView() {
        // Does nothing unless a profile is set and lockdown is entered; the HTML is regenerated
        // before the refresh action is sent.
        if (isLockdownProfileActive()) {
            profileProvider.refreshHtml(false);
            eventDispatcher.send(Message2.of(LockdownConstants.WEBVIEW_REFRESH_ACTION));
        }
    }

    @Override
    protected void doApply() throws FeatureException {
        try {
            // Runs before anything else; the licensed subclass throws here, and that
            // FeatureException passes the catch below unchanged.
            checkPrerequisites();

            // When lockdown is disabled, the method returns before any tracker is updated or any
            // state is rolled back.
            if (!isSingleAppMode()) {
                logger.debug("Lockdown is not configured or disabled");
                return;
            }

            onBeforeApply();

            // Subfolder files are moved into the kiosk directory before loadProfiles, so loading
            // sees them in their final place.
            prepareKioskFolder();
            profileProvider.loadProfiles();


            if (settings.isPostAuthEnabled()) {
                KioskProfile profile = profileProvider.getKioskPostAuthProfile();
                // Here switchProfile runs directly on the calling thread, while message handlers
                // queue it on the Pipeline through handleBlacklistError.
                switchProfile(profile, "");
                if (profile != null) {
                    reportLockdownEvent(profile, LockdownEventType.LOCKDOWN_POST_AUTH_APPLIED);
                }
            } else if (settings.isKioskEnabled()) {
                KioskProfile profile = profileProvider.getKioskProfile();
                switchProfile(profile, "");
                if (profile != null) {
                    reportLockdownEvent(profile, LockdownEventType.LOCKDOWN_GENERAL_APPLIED);
                }
            } else {
                // Lockdown is enabled but neither kiosk mode is on, so the null profile rolls back
                // lockdown and clears the flag.
                switchProfile(null, "");
            }

            // Trackers are updated only after the profile switch, and onPostApply runs between the
            // speed tracker and the others.
            updateSpeedTracking();

            onPostApply();

            updateCellularTracking();
            updateBatteryTracking();
            updateDisconnectionTracking();
            updateGeofenceTracking();
            updateLogoutTracking();
            updateBatteryChargingTracking();
            updateForegroundTracking();
        } catch (ProfileSwitchException e) {
            // Profile switch failures are wrapped under the "lockdown" name; a FeatureException
            // from checkPrerequisites is not caught.
            throw new FeatureException("lockdown", e);
        }
    }

    @Override
    protected void doRollback() throws FeatureException {
        // Speed tracking is stopped here because stopAllTracking leaves it running.
        trackingService.stopSpeedTracker();
        stopAllTracking();
        finishRollback();
    }

    @Override
    protected void doWipe() throws FeatureException {
        // Rollback runs synchronously; clearing kiosk storage is queued on the Pipeline
        // afterwards.
        doRollback();
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                settings.clearKioskStorage();
            }
        });
    }

    @Override
    public void enterLockdown() throws ProfileSwitchException {
        logger.debug("Starting Lockdown");
        KioskProfile profile = profileProvider.getProfile();
        // Needs a profile already chosen by switchProfile; without one, nothing is changed.
        if (profile == null) {
            throw new ProfileSwitchException("No current lockdown profile");
        }

        eventDispatcher.send(Message2.of("net.sotimobicontrol.ui.AGENT_ACTIVE"));

        try {
            // A blacklist failure is logged, and lockdown continues anyway.
            profileApplier.applyBlacklist(profile);
        } catch (ProfileSwitchException e) {
            logger.error("exception", e);
        }

        // The flag is set last, so if prepareLockdown or onProfileApplied throws, inLockdownMode
        // stays false and refreshLockdown still treats lockdown as not entered.
        prepareLockdown();
        onProfileApplied(profile);
        setLockdownMode(true);
        logger.debug("Finished");
    }

    protected void onRollbackCleanup() {
        // No default implementation
    }

    @Override
    public boolean isSingleAppMode() {
        // True when lockdown is enabled in settings; doApply, refreshLockdown,
        // applyPendingLockdown and rollbackLockdownPolicy are gated on it.
        return settings.isLockdownEnabled();
    }

    protected void prepareLockdown() throws ProfileSwitchException {
        // The current launcher is stored before ensureKioskStarted locks to the kiosk, so
        // cleanupKiosk can restore it later.
        stateManager.startLockdown();
        if (isDeviceModeActive()) {
            kioskManager.storeCurrentLauncher();
        }
        ensureKioskStarted();
        stateManager.restartLockdown();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.LOCKDOWN;
    }

    protected void ensureKioskStarted() {
        // Locks to the kiosk only when the kiosk is not already active and device mode is active.
        if (!kioskManager.isKioskActive() && isDeviceModeActive()) {
            kioskManager.lockToKiosk();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready") })
    public void handlePostStartupDsReadyMessage() {
        // If configuration is marked incomplete after a restart, it is reported to the server
        // through the reporter. Otherwise an enabled lockdown is re-applied through doApply when
        // the dispatcher finds it needed.
        if (settings.isConfigurationIncomplete()) {
            logger.error("Device appears to have restarted before all of lockdown configuration was received."
                    + " Notifying failure to server so administrator can take actions to fix the device.");
            payloadDispatcher.execute(reporter, getPayloadType(), settings);
        } else if (isSingleAppMode()) {
            payloadDispatcher.applyIfNeeded(this::doApply, getPayloadType(), settings);
        }
    }

    @Override
    public void handleBlacklistError(final KioskProfile profile, final String scriptName) throws ProfileSwitchException {
        // Only logs, then queues switchProfile on the Pipeline; a null profile removes lockdown,
        // and scriptName is passed through unchanged.
        if (profile == null) {
            logger.debug("Remove lockdown profile");
        } else {
            logger.debug("Switching profile to {}", profile.getProfileType());
        }

        taskRunner.execute(new SimpleTask<Void, ProfileSwitchException>() {
            @Override
            protected void executeInternal() throws ProfileSwitchException {
                switchProfile(profile, scriptName);
            }
        });
    }

    protected void onPostApply() {
        // No default implementation
    }


    protected void cleanupKiosk() {
        // The stored launcher is restored only when isKioskRequired holds; otherwise the launcher
        // is left as it is.
        if (isKioskRequired()) {
            kioskManager.restoreStoredLauncher();
        }
    }

    @Override
    @Subscriptions({ @Subscription(action = "apply", withPriority = Priority.HIGH, value = "net.quaritor.mobicontrol.feature") })
    public void refreshLockdown() throws FeatureException {
        // Runs on high-priority feature apply messages; when lockdown is already entered, or is
        // disabled, the request is ignored.
        if (isSingleAppMode() && !inLockdownMode.get()) {
            apply();
        }
    }

    protected void rollbackLockdownPolicy() {
        logger.debug("Rolling back Lockdown Policy");
        // Skipped entirely when lockdown is neither entered nor enabled. The blacklist is reset
        // with the provider's current profile before lockdown and lock task listening stop and the
        // launcher is restored.
        if (inLockdownMode.get() || isSingleAppMode()) {
            stopRestriction();

            profileApplier.resetBlacklist(profileProvider.getProfile());

            stateManager.stopLockdown();
            lockTaskController.stopListening();

            cleanupKiosk();
        }
    }

    @Override
    @Subscriptions({ @Subscription(action = "rollback", withPriority = Priority.HIGH, value = "net.quaritor.mobicontrol.feature") })
    public void exitLockdown() throws ProfileSwitchException {
        // Unlike finishRollback, this leaves the lockdown setting enabled, so a later apply
        // message reaching refreshLockdown can enter lockdown again. The work runs on the
        // Pipeline, wrapped in an AdminTask with this feature's admin context.
        SimpleTask<Void, ProfileSwitchException> task = new SimpleTask<Void, ProfileSwitchException>() {
            @Override
            protected void executeInternal() {
                trackingService.stopSpeedTracker();
                stopAllTracking();
                rollbackLockdownPolicy();
                setLockdownMode(false);
            }
        };
        taskRunner.execute(new AdminTask<>(task, getAdminContext()));
    }

    protected void reportLockdownEvent(final KioskProfile kioskProfile, final LockdownEventType eventType) {
        // Here it only logs, and only for the SNAP home screen; subclasses can override it to act
        // on the event.
        if (settings.isSnapHomeScreen()) {
            logger.debug("No handling required here, lockdownProfileId: {}, lockdownEventTypeId: {}", kioskProfile.getProfileType(), eventType.getEventTypeId());
        }
    }

    /**
     * Returns TRUE if home launcher is configured to be used
     *
     * @return TRUE if home launcher is configured to be used, FALSE otherwise
     */
    protected boolean isKioskRequired() {
        return kioskManager.isLockdownRequired() && isDeviceModeActive();
    }

    protected void finishRollback() {
        logger.debug("Started");

        // Policy is rolled back while the setting is still enabled, because rollbackLockdownPolicy
        // skips its work when lockdown is neither entered nor enabled.
        rollbackLockdownPolicy();

        onRollbackCleanup();

        settings.setLockdownEnabled(false);

        setLockdownMode(false);

        logger.debug("Finished");
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lockdown.switch.profile"))
    public void onSwitchProfileRequest(final Message2 message) {
        try {
            KioskProfile profile = null;

            // Only "general_profile", when the kiosk is enabled, and "speed_profile" select a
            // profile. Any other value, or a null profile, is ignored rather than removing
            // lockdown.
            if ("general_profile".equals(message.getValue()) && settings.isKioskEnabled()) {
                profile = profileProvider.getKioskProfile();
            } else if ("speed_profile".equals(message.getValue())) {
                profile = profileProvider.getSpeedProfile();
            }

            if (profile != null) {
                handleBlacklistError(profile, "");
            }

        } catch (ProfileSwitchException e) {
            Preconditions.fail("failed to switch profile" + e);
        }
    }

    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.lockdown.FULFILLED_USAGE_STATS_PENDING_ACTION") })
    @SuppressWarnings("unused")
    public void applyPendingLockdown() throws ProfileSwitchException {
        try {
            // Does nothing when lockdown is disabled; a ProfileSwitchException from enterLockdown
            // propagates to the caller.
            if (isSingleAppMode()) {
                enterLockdown();
            }
        } catch (NumberFormatException exception) {
            logger.error("Error applying lockdown", exception);
            finishRollback();
            settings.setLockdownEnabled(false);
        }
    }

    protected void checkPrerequisites() throws FeatureException {
        // No default implementation
    }

    protected void resetDeviceMode() {
        modeChecker.reset();
    }

    protected void onBeforeApply() throws ProfileSwitchException {
        // No default implementation
    }

    @Override
    @Subscriptions({ @Subscription(value = "net.quaritor.mobicontrol.agentWipe") })
    public void wipe() throws FeatureException {
        // Overridden only to attach the agent wipe subscription; the work is the inherited wipe.
        super.wipe();
    }

    public void refreshState() {
        if (isLockTaskAllowed()) {
            lockTaskController.startListening();
        }

        // isLockdownEnforced is passed as a method reference rather than a value, so the
        // controller can evaluate it at the time it checks.
        if (isLockdownRequired()) {
            lockTaskController.checkDrawOverPermission(this::isLockdownEnforced);
        }
    }
}
