/*
 * Checks the current foreground activity and sends the user to the home screen when
 * ManualBlacklistChecker reports it blocked. Until an activity has been found it asks for the
 * current foreground activity; after that it asks for the foreground activity seen within the last
 * minute. The only state kept between runs is the last found component, which is tested only for
 * null.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ComponentName;
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown3.HomeLauncherManager;

/**
 * Polls the foreground activity and launches the home screen when it is blocked.
 */
public class PollActivitiesTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(PollActivitiesTask.class);
    /**
     * Lookback window used once an activity has been found.
     */
    private static final long MINUTE_MILIS = TimeUnit.MINUTES.toMillis(1);

    private final ManualBlacklistChecker applicationBlockChecker;
    private final HomeLauncherManager homeLauncher;
    private final ForegroundComponent foregroundComponent;
    private ComponentName lastActivityComponentName;

    @Inject
    public PollActivitiesTask(final ManualBlacklistChecker applicationBlockChecker,
                              final ForegroundComponent foregroundComponent,
                              final HomeLauncherManager homeLauncher) {
        this.applicationBlockChecker = applicationBlockChecker;
        this.foregroundComponent = foregroundComponent;
        this.homeLauncher = homeLauncher;
    }

    @Override
    public void run() {
        try {
            final ComponentName foregroundActivity;

            if (lastActivityComponentName == null) {
                foregroundActivity = foregroundComponent.getForegroundActivity();
            } else {
                foregroundActivity = foregroundComponent.getForegroundActivitySinceTime(System.currentTimeMillis() - MINUTE_MILIS);
            }

            // A null result leaves the remembered component unchanged and triggers nothing.
            if (foregroundActivity != null) {
                lastActivityComponentName = foregroundActivity;
                processTask(foregroundActivity);
            }
        } catch (final Throwable e) {// NOSONAR
            LOGGER.error("Error while running task.", e);
        }
    }

    private void processTask(final ComponentName activityName) {
        if (applicationBlockChecker.isBlocked(activityName)) {
            LOGGER.debug("Blocked activity: {}", activityName);
            homeLauncher.launchHome();
        }
    }
}
