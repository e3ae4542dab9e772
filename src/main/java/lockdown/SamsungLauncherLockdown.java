/*
 * Application lockdown that adds two steps to its base class. After the base start, on one
 * specific Samsung model, it wipes the data of the stock launcher package. After each base
 * enforce, if the launcher list from applicationService is empty, it enables two stock launcher
 * packages through the inherited enableApp.
 */
package lockdown;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.recents.RecentHistoryCleaner;

public class SamsungLauncherLockdown extends ApplicationLockdownBase {

    public static final String MODEL_SCH_I815 = "SCH-I815";
    public static final String MANUFACTURER_SAMSUNG = "samsung";

    @Inject
    public SamsungLauncherLockdown(Context context,
                                   ApplicationService applicationService,
                                   ApplicationControlManager applicationControlManager,
                                   LockdownSettingsStore lockdownStorage,
                                   PackageManager packageManager,
                                   RecentHistoryCleaner recentTasksWiper,
                                   KioskActivityLauncher kioskActivityLauncher) {
        super(context, applicationService, applicationControlManager, lockdownStorage, packageManager, recentTasksWiper, kioskActivityLauncher);
    }

    private void wipeSamsungLauncherData() {
        // Both checks are exact and case-sensitive, so Build.MANUFACTURER must be lowercase
        // "samsung" and the model must be exactly SCH-I815.
        if (MODEL_SCH_I815.equals(Build.MODEL) && MANUFACTURER_SAMSUNG.equals(Build.MANUFACTURER)) {
            applicationService.wipeApplicationData("com.android.launcher");
        }
    }

    @Override
    public void start() {
        // The wipe runs only after the base start has finished.
        super.start();
        wipeSamsungLauncherData();
    }

    @Override
    public void enforce() {
        // Base enforcement runs first, and the launcher check then looks at the state it leaves
        // behind.
        super.enforce();
        // Re-enable the stock launchers when no other launcher is available
        if (applicationService.getNonSotiLaunchers().isEmpty()) {
            enableApp("com.sec.android.app.twlauncher");
            enableApp("com.android.launcher");
        }
    }
}
