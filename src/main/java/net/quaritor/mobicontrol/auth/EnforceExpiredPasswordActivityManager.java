/*
 * Decides whether the enforced password-change screen should be shown and keeps relaunching it
 * until the screen reports that it is running. After the post-startup bus message, and once the
 * injector is available, startEnforceExpiredPasswordActivityIfRequired checks six conditions; if
 * they all hold it enables the screen's component, starts it in a new task and posts a delayed
 * retry on the handler. Each retry repeats the whole check every RETRY_INTERVAL ms while
 * isActivityRunning is false and retryCount is below MAX_RETRY_COUNT. The screen is expected to
 * call setActivityRunning(true) when it starts, which cancels pending retries, and
 * setActivityRunning(false) when it stops. disableActivity returns the component to its manifest
 * state.
 */
package net.quaritor.mobicontrol.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.ProvisioningStatus;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for handling enforce expired password activity.
 */
@Subscriber
public final class EnforceExpiredPasswordActivityManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnforceExpiredPasswordActivityManager.class);

    /**
     * Limit checked inside the retry runnable. Because the count rises before each post, a fresh
     * chain launches the screen at most five times: the first start plus retries posted at counts
     * 1 to 4, and the one posted at count 5 does nothing.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Delay between retries in milliseconds, as used by Handler.postDelayed.
     */
    private static final long RETRY_INTERVAL = 2000L;
    private final UiNavigator uiNavigator;
    private final Context context;
    private final EnrollmentManager agentManager;
    private final ApplicationService applicationService;
    private final PackageManager packageManager;
    private final AuthPasswordExpiredStorage authPasswordExpiredStorage;
    private final AuthPasswordExpiredHelper authPasswordExpiredHelper;
    /**
     * Runs the retry runnables; removeCallbacksAndMessages(null) clears everything queued on this
     * handler, not only the retries.
     */
    private final Handler handler;
    /**
     * Set by the screen through setActivityRunning and read by the retry runnable; a true value
     * stops further launches.
     */
    private boolean isActivityRunning;
    private int retryCount;

    /**
     * @param handler Handler for the retry mechanism
     */
    @Inject
    @SuppressWarnings({"squid:S107"})
    public EnforceExpiredPasswordActivityManager(final Context context, final UiNavigator uiNavigator,
                                                 final AuthPasswordExpiredStorage authPasswordExpiredStorage,
                                                 final EnrollmentManager agentManager,
                                                 final ApplicationService applicationService,
                                                 final PackageManager packageManager,
                                                 final AuthPasswordExpiredHelper authPasswordExpiredHelper,
                                                 final Handler handler) {
        this.context = context;
        this.uiNavigator = uiNavigator;
        this.authPasswordExpiredStorage = authPasswordExpiredStorage;
        this.agentManager = agentManager;
        this.applicationService = applicationService;
        this.packageManager = packageManager;
        this.authPasswordExpiredHelper = authPasswordExpiredHelper;
        this.handler = handler;
    }

    /**
     * Uses a handler on the main looper for the retry mechanism.
     */
    @SuppressWarnings({"squid:S107"})
    public EnforceExpiredPasswordActivityManager(final Context context, final UiNavigator uiNavigator,
                                                 final AuthPasswordExpiredStorage authPasswordExpiredStorage,
                                                 final EnrollmentManager agentManager,
                                                 final ApplicationService applicationService,
                                                 final PackageManager packageManager,
                                                 final AuthPasswordExpiredHelper authPasswordExpiredHelper) {
        // Uses a main-looper handler, so retries run on the UI thread.
        this(context, uiNavigator, authPasswordExpiredStorage, agentManager, applicationService, packageManager,
                authPasswordExpiredHelper, new Handler(Looper.getMainLooper()));
    }

    private void enableActivity() {
        // DONT_KILL_APP keeps the app process alive while the component state changes; the
        // component must be enabled before startScreen can reach it.
        packageManager.setComponentEnabledSetting(new ComponentName(context, uiNavigator.getClassForScreen(UiNavigator.Screen.ENFORCE_PASSWORD_EXPIRED)),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disable Enforce password change activity
     */
    public void disableActivity() {
        // COMPONENT_ENABLED_STATE_DEFAULT restores whatever the manifest declares rather than
        // forcing the component off.
        packageManager.setComponentEnabledSetting(new ComponentName(context, uiNavigator.getClassForScreen(UiNavigator.Screen.ENFORCE_PASSWORD_EXPIRED)),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * After startup, launch enforce change password screen if required.
     */
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public void onPostStartup() {
        // The check needs injected collaborators, so it is deferred until the injector is ready.
        InjectorAccess.getInjectorAsync(injector -> startEnforceExpiredPasswordActivityIfRequired());
    }

    /**
     * Check all conditions to determine if Enforce Password Change activity should be displayed or not
     *
     * @return true if all conditions are met, false otherwise.
     */
    private boolean shouldStartEnforcedExpiredPasswordActivity() {
        // All six conditions are evaluated in order and stop at the first false one; a negative
        // configured skip limit turns enforcement off before any other check runs.
        return authPasswordExpiredStorage.getConfiguredSkipLimit() >= 0
                && authPasswordExpiredHelper.isPasswordExpired()
                && agentManager.isConfigReady()
                && applicationService.isNonSystemActivityActive()
                && ProvisioningStatus.isProvisioned(context, true)
                && authPasswordExpiredHelper.isLastSkipTimeOver();
    }

    /**
     * Set value of isActivityRunning flag. This method should be called when the activity is started and also when activity is stopped.
     *
     * @param isActivityRunning updated value of isActivityRunning flag
     */
    public void setActivityRunning(boolean isActivityRunning) {
        // Any change of state starts a new retry budget; a later chain counts from zero again.
        this.isActivityRunning = isActivityRunning;
        retryCount = 0;
        if (isActivityRunning) {
            // Once the screen is up, queued relaunch attempts are cancelled; on false nothing is
            // posted, so retries resume only on the next start call.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Check if Enforce Change Password activity should be displayed and start it.
     */
    public void startEnforceExpiredPasswordActivityIfRequired() {
        if (shouldStartEnforcedExpiredPasswordActivity()) {
            LOGGER.debug("Starting Enforced Password Change activity");
            // When the screen was marked running, it is not started directly: the flag is cleared
            // and pending posts are dropped, then a retry is posted. The relaunch happens after
            // RETRY_INTERVAL unless setActivityRunning(true) arrives first.
            if (isActivityRunning) {
                retryCount = 0;
                isActivityRunning = false;
                handler.removeCallbacksAndMessages(null);
                scheduleRetry();
            } else {
                enableActivity();
                // CLEAR_TOP with NEW_TASK brings an existing instance forward instead of stacking
                // a second one; NO_ANIMATION suppresses the transition.
                uiNavigator.startScreen(UiNavigator.Screen.ENFORCE_PASSWORD_EXPIRED,
                        UiNavigator.Flag.ACTIVITY_NEW_TASK,
                        UiNavigator.Flag.ACTIVITY_NO_ANIMATION,
                        UiNavigator.Flag.ACTIVITY_CLEAR_TOP);
                // The retry covers a start that did not take effect. retryCount is not reset here,
                // so repeated external calls share one counter with any chain already pending.
                scheduleRetry();
            }
        } else {
            LOGGER.debug("Skipping Enforced Password Change start activity");
        }
    }

    private void scheduleRetry() {
        // The count rises when the retry is posted, not when it runs, so the runnable compares the
        // count of the post that queued it.
        ++retryCount;
        handler.postDelayed(() -> {
            // The runnable reads the fields when it fires; by then the screen may have reported
            // running, or the budget may be used up.
            if (!isActivityRunning && retryCount < MAX_RETRY_COUNT) {
                startEnforceExpiredPasswordActivityIfRequired();
            }
        }, RETRY_INTERVAL);

    }
}
