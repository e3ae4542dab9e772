/*
 * Lockdown feature that adds Snap application handling on top of the generic lockdown flow.
 * Entering lockdown waits until the completion check passes; before then it listens for user
 * present messages and retries from them. Once lockdown is entered or a profile is applied, the
 * floating home control is refreshed and the lockdown state listener is stopped; rollback hides
 * the control and starts the listener again. When Snap lockdown is enabled the processor also
 * drives snap enrollment and profile application, reports lockdown events to analytics, and
 * replaces the kiosk web view refresh with a bus message. Package install messages, snap
 * enrollment status, lock task entering and service shutdown messages are all subscribed through
 * the message bus.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.kiosk.AppListController;
import app.lockdown3.HomeLauncherManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.netinfo.ConnectivityState;
import app.permission.PermissionException;
import app.permission.PermissionGrantService;
import app.script.ScriptStorage;
import app.storage2.PathProvider;
import util.CompletionCheck;
import app.util2.DateUtils2;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;
import execution.Pipeline;

import app.lockdown.ProfileSwitchException;

import lockdown.AnalyticsSender;
import lockdown.EnrollmentMessageSender;
import lockdown.FloatingHomeControl;
import lockdown.KioskProfile;
import lockdown.LockdownBlacklistSource;
import lockdown.LockdownController;
import lockdown.LockdownEventBuilder;
import lockdown.LockdownEventType;
import lockdown.LockdownMessageFilter;
import lockdown.LockdownStateListener;
import lockdown.LockdownTrackerManager;
import lockdown.ManualBlacklistManager;
import lockdown.SingleAppModeHomeListener;
import lockdown2.ConditionalLockdownManager;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminModeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.SnapManager;

/**
 * Implements lockdown functionality for snap applications.
 */
@Subscriber
public class SnapLockdownProcessor extends LockdownFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(SnapLockdownProcessor.class);
    private final FloatingHomeControl floatingHomeControl;
    private final PermissionGrantService permissionGrantService;
    private final LockdownStateListener lockdownStateListener;
    private final AppListController appListController;
    private final MessageBus messageBus;
    private final CompletionCheck completionCheck;
    private final AnalyticsSender analyticsSender;
    private final ConditionalLockdownManager conditionalLockdownManager;
    /**
     * Created once with the processor so the same instance can be both registered and unregistered
     * for user present messages.
     */
    private final UserPresentReceiver userPresentReceiver = new UserPresentReceiver();
    private final SnapManager snapManager;
    private final EnrollmentMessageSender enrollmentMessageSender;
    private final AdminModeManager adminModeManager;
    /**
     * Injected package name whose draw over apps permission is requested.
     */
    private final String packageName;
    private final LockdownHtmlProvider htmlProvider;
    /**
     * Preference store resolved under "AfwLockdown"; resetDeviceMode writes the soft lockdown
     * status flags into it.
     */
    private final PreferenceStore statusReporter;

    @Inject
    public SnapLockdownProcessor(@QualifierAnnotation final String packageName, final LockdownSettingsStore lockdownSettingsStore,
                                 final LockdownTrackerManager lockdownTracker, final AdminContext adminContext, final Pipeline pipeline,
                                 final MessageBus messageBus,
                                 final LockdownHtmlProvider htmlProvider,
                                 final LockdownBlacklistSource blacklistSource,
                                 final LockdownController policyController,
                                 final PathProvider pathProvider,
                                 final ScriptStorage scriptStorage,
                                 final PayloadExecutor payloadExecutor,
                                 final ConnectivityState connectivityState,
                                 final ValueLookup valueLookup,
                                 final HomeLauncherManager homeLauncherManager,
                                 final FloatingHomeControl floatingHomeControl,
                                 final SingleAppModeHomeListener singleAppModeChangeListener,
                                 final PermissionGrantService permissionGrantService,
                                 final ManualBlacklistManager manualBlacklistManager,
                                 final LockdownStateListener lockdownStateListener,
                                 final AppListController appListController,
                                 final CompletionCheck completionCheck,
                                 final PayloadDispatcher payloadDispatcher,
                                 final LockdownMessageFilter lockdownMessageFilter,
                                 final AnalyticsSender analyticsSender,
                                 final ConditionalLockdownManager conditionalLockdownManager,
                                 final SnapManager snapManager,
                                 final EnrollmentMessageSender enrollmentMessageSender,
                                 final AdminModeManager adminModeManager) {
        super(lockdownSettingsStore, lockdownTracker, adminContext, pipeline, messageBus, htmlProvider, blacklistSource, policyController, pathProvider, scriptStorage, payloadExecutor,
                connectivityState, homeLauncherManager, singleAppModeChangeListener, manualBlacklistManager, payloadDispatcher, lockdownMessageFilter);
        this.packageName = packageName;
        // Resolved once at construction; later writes go to this same store.
        this.statusReporter = valueLookup.resolveDefault("AfwLockdown");
        this.floatingHomeControl = floatingHomeControl;
        this.permissionGrantService = permissionGrantService;
        this.lockdownStateListener = lockdownStateListener;
        this.appListController = appListController;
        this.messageBus = messageBus;
        this.completionCheck = completionCheck;
        this.analyticsSender = analyticsSender;
        this.conditionalLockdownManager = conditionalLockdownManager;
        this.snapManager = snapManager;
        this.enrollmentMessageSender = enrollmentMessageSender;
        this.adminModeManager = adminModeManager;
        this.htmlProvider = htmlProvider;
    }

    private void requestDrawOverAppsPermission() {
        try {
            // Failure to get the permission is logged only; lockdown continues without it.
            permissionGrantService.grantPermission(packageName, "android.permission.SYSTEM_ALERT_WINDOW");
        } catch (PermissionException e) {
            LOGGER.error("Could not obtain draw over apps permission", e);
        }
    }

    private void applyLockdownProfile() throws ProfileSwitchException {
        // Snap is switched into its lockdown first, then given the current kiosk profile from the
        // HTML provider.
        snapManager.enterSnapLockdown();
        onProfileApplied(htmlProvider.getProfile());
    }

    private void applySnapLockdown() {
        try {
            // If Snap lockdown is disabled or admin mode is on, this returns before the kiosk web
            // view refresh at the end.
            if (!isSnapLockdownRequired()) {
                return;
            }

            // When no lockdown profile is active, lockdown is exited and the method returns, again
            // skipping the refresh.
            if (!isLockdownProfileActive()) {
                exitLockdown();
                return;
            }

            if (!snapManager.isCompatibleVersionInstalled()) {
                LOGGER.debug("Installed snap application is not compatible with lockdown profile");
                return;
            }

            // An enrolled Snap gets the profile now; an unenrolled one starts enrollment, and the
            // profile is applied later from the enrollment status message.
            if (snapManager.isEnrolled()) {
                applyLockdownProfile();
            } else {
                snapManager.startEnrollment();
            }
        } catch (Exception e) {
            // Any exception, including a profile switch failure, is logged at debug level and the
            // refresh below still runs.
            LOGGER.debug("Failed to apply snap lockdown", e);
        }

        refreshKioskWebView();
    }

    private boolean isSnapLockdownRequired() {
        return snapManager.isSnapLockdownEnabled() && !adminModeManager.isAdminMode();
    }

    @Override
    protected void applyProfile2(final KioskProfile profile) throws ProfileSwitchException {
        // Leave the current restriction first when the new profile needs a mode change
        if (isModeChangeRequired()) {
            stopRestriction();
        }

        // Base application runs first; the floating home control and state listener are updated
        // only if it does not throw.
        super.applyProfile2(profile);
        floatingHomeControl.refresh();
        lockdownStateListener.onStop();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"),
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED")
    })
    @Override
    public void onPackageBroadcast(final Message2 message) {
        // Only install messages are inspected here; every message, install or uninstall, still
        // reaches the base handler below.
        if (message.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")) {
            // Snap lockdown is applied only when the installed package is the Snap package named
            // here, so installing the Snap app can complete a pending lockdown.
            if ("net.quaritor.snap".equals(message.getExtras().getString("package_name"))) {
                applySnapLockdown();
            }
        }

        super.onPackageBroadcast(message);
    }

    @Override
    protected void onProfileApplied(final KioskProfile profile) throws ProfileSwitchException {
        // A null profile is logged and ignored instead of being passed to Snap.
        if (profile == null) {
            LOGGER.debug("Unable to apply Snap Lockdown profile: profile data is null");
            return;
        }

        // The profile reaches Snap only when Snap lockdown is enabled and Snap is enrolled;
        // otherwise the call does nothing.
        if (snapManager.isSnapLockdownEnabled() && snapManager.isEnrolled()) {
            snapManager.applyProfile(profile);
        }
    }

    @Override
    protected boolean isLockTaskAllowed() {
        // An enabled floating home control allows lock task even when the base class would not.
        return floatingHomeControl.isEnabled() || super.isLockTaskAllowed();
    }

    @Override
    protected boolean isAdditionalCheckRequired() {
        // An extra check is needed when the soft blocking flag and the activity suppressed flag
        // disagree; resetDeviceMode brings them back in line.
        return settings.isAfwSoftBlockingEnabled() != settings.isActivitySuppressed();
    }

    @Override
    protected boolean isRefreshForced() {
        // Refresh is forced whenever Snap lockdown is enabled, which also makes onBeforeApply do
        // its Snap work.
        return snapManager.isSnapLockdownEnabled();
    }

    @Override
    protected void refreshKioskWebView() {
        // With Snap lockdown enabled and a profile active, Snap's kiosk is refreshed by a bus
        // message; in every other case the base web view refresh runs.
        if (isRefreshForced() && isLockdownProfileActive()) {
            messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.lockdown.snap.kiosk.refresh"));
        } else {
            super.refreshKioskWebView();
        }
    }

    @Override
    public void enterLockdown() throws ProfileSwitchException {
        // Lockdown is entered only once setup is complete; until then wait for the user to unlock the device
        if (completionCheck.isComplete()) {
            // After the base entry, the follow-up steps run in order and the user present listener
            // is removed because it is no longer needed.
            super.enterLockdown();
            onLockdownEntered();
            floatingHomeControl.refresh();
            lockdownStateListener.onStop();
            messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT", userPresentReceiver);
        } else {
            // The listener is registered on every call made before completion, and onUserPresent
            // retries entry from it.
            messageBus.registerListener("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT", userPresentReceiver);
        }
    }

    @Override
    protected void onRollbackCleanup() {
        // Rollback leaves Snap lockdown only when it is enabled.
        if (snapManager.isSnapLockdownEnabled()) {
            snapManager.exitSnapLockdown();
        }
    }

    @Override
    protected void ensureKioskStarted() {
        // The base start runs first so the kiosk exists before it is locked in as home.
        super.ensureKioskStarted();

        // The kiosk is locked as home only when Samsung package disabling is not active.
        if (!isSamsungPackageDisablingActive()) {
            kioskManager.lockToKiosk();
        }
    }

    @Override
    protected void onPostApply() {
        LOGGER.debug("Reset conditional lockdown state called");
        // Conditional lockdown state is reset after every profile application.
        conditionalLockdownManager.resetConditionalLockdownState();
    }

    @Override
    protected void rollbackLockdownPolicy() {
        // After the base rollback, the floating home control is hidden and the state listener is
        // started again, the reverse of enterLockdown.
        super.rollbackLockdownPolicy();
        floatingHomeControl.hide();
        lockdownStateListener.onStart();
    }

    @Override
    protected void reportLockdownEvent(final KioskProfile profile, final LockdownEventType type) {
        // Lockdown events are only reported for Snap lockdown
        if (snapManager.isSnapLockdownEnabled()) {
            // The event is built with the current UTC time and a false flag for its third
            // argument.
            String event = LockdownEventBuilder.instance.buildEventWithRemoval(type, DateUtils2.getUtcMillis(), false);
            // A null profile is reported with a null profile name instead of failing.
            String profileName = profile != null ? profile.getProfileName() : null;
            analyticsSender.sendAnalyticsEvent(event, profileName);
        }
    }

    @Override
    protected boolean isKioskRequired() {
        // The kiosk is required whenever Samsung package disabling is inactive, matching the
        // condition in ensureKioskStarted.
        return super.isKioskRequired() || !isSamsungPackageDisablingActive();
    }

    @Override
    protected void finishRollback() {
        final boolean snapRequired = snapManager.isSnapLockdownEnabled();
        // The Snap lockdown state is set to whether Snap lockdown is still enabled before the base
        // rollback finishes.
        snapManager.getLockdownState().set(snapRequired);
        super.finishRollback();
    }

    @Override
    protected void resetDeviceMode() {
        super.resetDeviceMode();

        final boolean isActivitySuppressed = settings.isActivitySuppressed();
        // Soft blocking is set to the activity suppressed value, so both flags compared in
        // isAdditionalCheckRequired end up equal.
        settings.setAfwSoftBlocking(isActivitySuppressed);

        // The soft lockdown flag and the Samsung package disabling flag are collected in one
        // editor and applied together to the status store.
        PreferenceEditor editor = new PreferenceEditor(false);
        editor.putBoolean("isAfwSoftLockdown", isActivitySuppressed);
        editor.putBoolean("isAfwSamsungPackageDisabling", isSamsungPackageDisablingActive());
        statusReporter.apply(editor);
    }

    @Override
    protected void onBeforeApply() throws ProfileSwitchException {
        // Without Snap lockdown, nothing Snap-related is prepared before a profile is applied.
        if (!isRefreshForced()) {
            return;
        }
        // The Snap lockdown state is cleared before the checks below, so it stays false unless
        // something sets it again.
        snapManager.getLockdownState().set(false);

        // Exactly one branch runs: an incompatible or missing install only logs, an unenrolled
        // Snap starts enrollment, and an enrolled Snap enters Snap lockdown.
        if (!snapManager.isCompatibleVersionInstalled()) {
            LOGGER.debug("Snap agent installation pending on the device");
        } else if (!snapManager.isEnrolled()) {
            LOGGER.debug("Snap agent enrollment pending on the device");
            snapManager.startEnrollment();
        } else {
            snapManager.enterSnapLockdown();
        }
    }

    public void onUserPresent() {
        if (!shouldEnforceLockdown()) {
            // Lockdown is not to be enforced, so user present events are no longer needed
            messageBus.unregisterListener("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT", userPresentReceiver);
            return;
        }

        // If setup is not yet complete, this event is ignored and the listener stays registered
        // for the next user present message.
        if (completionCheck.isComplete()) {
            try {
                enterLockdown();
            } catch (ProfileSwitchException e) {
                LOGGER.error("Error while enforcing Lockdown", e);
            }
        }
    }

    /**
     * On service shutdown, lockdown is entered again if it should be enforced; failures are only
     * logged.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.service.shut_down"))
    public void onShutDown() {
        if (shouldEnforceLockdown()) {
            try {
                enterLockdown();
            } catch (ProfileSwitchException e) {
                LOGGER.error("Error while enforcing Lockdown", e);
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.SNAP_ENROLLMENT_STATUS"))
    public void onSnapEnrollmentStatus(final Message2 message) {
        // Enrollment status is ignored unless Snap lockdown is enabled and admin mode is off.
        if (!isSnapLockdownRequired()) {
            return;
        }

        // The status is forwarded whether enrollment succeeded or failed.
        enrollmentMessageSender.sendEnrollmentMessage(message);

        // A missing "isEnrolled" extra reads as false from the Bundle, which counts as a failed
        // enrollment.
        if (!message.getExtras().getBoolean("isEnrolled")) {
            LOGGER.debug("Snap agent enrollment failed. Snap lockdown cannot proceed");
            return;
        }

        try {
            if (isLockdownProfileActive()) {
                // Profile is applied only if lockdown policy is already being active on the device
                applyLockdownProfile();
            }
        } catch (Exception e) {
            // A profile application failure is logged, and the kiosk web view refresh still runs.
            LOGGER.error("Failed to apply lockdown profile", e);
        }

        refreshKioskWebView();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.locktaskentering"))
    @Override
    public void refreshState() {
        // The draw over apps permission is requested on each lock task entering message while
        // lockdown is required.
        if (isLockdownRequired()) {
            requestDrawOverAppsPermission();
        }

        // Lock task is only refreshed while at least one lockdown restriction is active
        if (settings.isAfwSoftBlockingEnabled()
                || settings.isLocalAfwSamsungSoftBlockingEnabled()
                || appListController.isActive()) {
            super.refreshState();
        }
    }

    /**
     * Forwards only user present messages to onUserPresent and ignores any other destination.
     */
    private class UserPresentReceiver implements MessageReceiver {
        @Override
        public void receive(final Message2 message) {
            if (message.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT")) {
                onUserPresent();
            }
        }
    }
}
