/*
 * Launcher recovery manager whose per-package enable and disable hooks go to an
 * AppLaunchController instead of acting on the package here. All remaining dependencies are passed
 * to the parent unchanged. This class only routes the two overridden hooks to disableLaunch and
 * enableLaunch, each with the same package name it received.
 */
package lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.recents.RecentHistoryCleaner;

/**
 * Handles enabling/disabling at package level
 */
public class PackageRestrictionController extends LauncherRecoveryManager {
    /**
     * The only dependency kept here; both overridden hooks forward to it.
     */
    private final AppLaunchController lockdownPolicy;

    @Inject
    public PackageRestrictionController(Context context,
                                        ApplicationService applicationService,
                                        ApplicationControlManager applicationControlManager,
                                        LockdownSettingsStore lockdownStorage,
                                        PackageManager packageManager,
                                        RecentHistoryCleaner recentHistoryCleaner,
                                        AppLaunchController lockdownPolicy,
                                        KioskActivityLauncher kioskActivityLauncher) {
        super(
                context,
                applicationService,
                applicationControlManager,
                lockdownStorage,
                packageManager,
                recentHistoryCleaner,
                kioskActivityLauncher);
        this.lockdownPolicy = lockdownPolicy;
    }

    @Override
    protected void disableApp(String packageName) {
        // No check is made on the package name before forwarding, so an empty or unknown name
        // reaches the controller as is.
        lockdownPolicy.disableLaunch(packageName);
    }

    @Override
    protected void enableApp(String packageName) {
        lockdownPolicy.enableLaunch(packageName);
    }

}
