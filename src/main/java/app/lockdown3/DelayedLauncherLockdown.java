/*
 * Switches the home launcher by bouncing through a fake home screen and then checking, over and
 * over, whether the system resolves the home intent to the requested launcher's package.
 * applyLockdown records the target, starts a timer and posts one delayed launchHome. launchHome
 * starts the real home once the target is current; until then it briefly enables the fake home
 * component and launches home through it. Each timer completion re-checks the resolved home: on a
 * match it sends a launcher-change-completed message, otherwise it restarts the timer, so the
 * check repeats until the user's choice matches.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import execution.Pipeline;
import execution.SimpleTask;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.uri.HandlerScheduler;
import app.util2.TimerControl;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

/**
 * Implements kiosk mode by continuously resetting custom kiosk launcher instead of default home screen.
 */
public class DelayedLauncherLockdown extends BaseLockdownController {
    private final TimerControl scheduler;
    private final MessageBus taskRunner;
    private final Pipeline taskExecutor;
    private final PackageManager packageManager;
    private final Context context;
    private final UiNavigator navigator;
    private final HandlerScheduler delayedExecutor;

    /**
     * Target of the latest applyLockdown; a null restore leaves it null, and then
     * isCurrentLauncher is always false and launchHome keeps using the fake home.
     */
    private ComponentName pendingLauncher;

    @Inject
    public DelayedLauncherLockdown(final Context context,
                                   final PackageManager packageManager,
                                   final TimerControl scheduler,
                                   final MessageBus taskRunner,
                                   final Pipeline taskExecutor,
                                   final HandlerScheduler delayedExecutor,
                                   final LockdownSettingsStore lockdownSettingsStore,
                                   @QualifierAnnotation final String packageName,
                                   final UiNavigator uiNavigator) {
        super(context, packageManager, lockdownSettingsStore, packageName, uiNavigator);
        this.context = context;
        this.packageManager = packageManager;
        this.scheduler = scheduler;
        this.taskRunner = taskRunner;
        this.taskExecutor = taskExecutor;
        this.delayedExecutor = delayedExecutor;
        this.navigator = uiNavigator;

        // The listener is registered once here, so every later scheduler.start, from applyLockdown
        // or from the re-check loop, reports back to completeOrScheduleSwitch.
        startScheduler();
    }

    private void completeOrScheduleSwitch() {
        final boolean success;
        success = isCurrentLauncher(pendingLauncher);
        if (success) {
            taskRunner.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.LAUNCHER_CHANGE_COMPLETED"));
        } else {
            // Not matched yet: the timer is restarted through the Pipeline, so the check runs
            // again after another period; nothing is relaunched here.
            taskExecutor.execute(new SimpleTask<Void, Throwable>() {
                @Override
                protected void executeInternal() {
                    scheduler.start();
                }
            });
        }
    }

    private void switchToFakeHome() {
        final ComponentName component;
        component = new ComponentName(context, navigator.getClassForScreen(UiNavigator.Screen.FAKE_HOME));
        // The fake home is enabled only around the launch, so it answers the home intent just at
        // that moment; DONT_KILL_APP keeps this app's process alive through the change.
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.launchHome();
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void startScheduler() {
        scheduler.addListener(new TimerControl.TimerListener() {
            @Override
            public void onTimerEvent(final TimerControl.TimerEvent event, final int data) {
                if (event == TimerControl.TimerEvent.TIMER_EVENT_COMPLETE) {
                    completeOrScheduleSwitch();
                }
            }
        });
        scheduler.setDuration(1000);
    }

    private boolean isCurrentLauncher(final ComponentName component) {
        boolean isCurrentLauncher = false;
        if (component == null) {
            isCurrentLauncher = false;

        } else {
            final ResolveInfo resolve = packageManager.resolveActivity(HomeIntents.createHomeIntent(), 0);
            final ActivityInfo activity = resolve != null ? resolve.activityInfo : null;
            if (activity != null && activity.packageName != null) {
                // Only the package is compared, so any activity of the target launcher's package
                // counts as a match.
                isCurrentLauncher = component.getPackageName().equals(resolve.activityInfo.packageName);
            }
        }
        return isCurrentLauncher;
    }

    void scheduleRetry() {
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                launchHome();
            }
        };
        // Only one retry is posted per applyLockdown; the timer loop re-checks but never calls
        // launchHome itself.
        delayedExecutor.postDelayed(retry, 1000L);
    }

    @Override
    public synchronized void launchHome() {
        if (isCurrentLauncher(pendingLauncher)) {
            super.launchHome();
        } else {
            switchToFakeHome();
        }
    }

    /** The user picks the home in the chooser that the fake home brings up. */
    @Override
    public boolean canSetPreferredHome() {
        return false;
    }

    @Override
    protected void applyLockdown(final ComponentName component) {
        pendingLauncher = component;
        scheduler.start();
        scheduleRetry();
    }
}
