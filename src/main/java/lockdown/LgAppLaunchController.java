package lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.recents.RecentHistoryCleaner;

/**
 * Launcher recovery for LG devices. Only the app disable and enable hooks are overridden. Both go
 * through AppLaunchController, so the LG adapter or the application control manager is chosen by
 * the same setting as elsewhere.
 */
public class LgAppLaunchController extends LauncherRecoveryManager {

    private final AppLaunchController appLaunchController;

    /**
     * Creates LG launch controller.
     *
     * @param context            context
     * @param applicationService service
     * @param appControlManager  manager
     * @param lockdownManager    lockdown settings
     * @param packageManager     package manager
     * @param historyCleaner     recent history cleaner
     * @param appLaunchController enables and disables app launch
     * @param activityLauncher   kiosk activity launcher
     */
    @Inject
    public LgAppLaunchController(final Context context, final ApplicationService applicationService,
                                 final ApplicationControlManager appControlManager,
                                 final LockdownSettingsStore lockdownManager, final PackageManager packageManager,
                                 final RecentHistoryCleaner historyCleaner, final AppLaunchController appLaunchController,
                                 final KioskActivityLauncher activityLauncher) {
        // Every other collaborator is passed to the base class; only appLaunchController is kept
        // here.
        super(context, applicationService, appControlManager, lockdownManager, packageManager, historyCleaner, activityLauncher);
        this.appLaunchController = appLaunchController;
    }

    @Override
    protected void disableApp(final String packageName) {
        // Errors from the application control manager are logged inside AppLaunchController and
        // never reach this class.
        appLaunchController.disableLaunch(packageName);
    }

    @Override
    protected void enableApp(final String packageName) {
        appLaunchController.enableLaunch(packageName);
    }
}
