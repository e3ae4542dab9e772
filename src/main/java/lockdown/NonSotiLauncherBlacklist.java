/*
 * Lockdown restriction that suspends packages through the superclass but handles the launchers
 * listed by the application service differently when the recents button is enabled. With recents
 * disabled, onSuspensionChanged passes the requested state straight to the superclass. With
 * recents enabled it never suspends; it calls the superclass with false only when at least one
 * listed launcher is currently suspended, which lifts an earlier suspension. The device policy
 * manager and admin component are kept to query the suspension state.
 */
package lockdown;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.kiosk.AppListController;
import app.dialer.DialerDetector;

public class NonSotiLauncherBlacklist extends SuspendingLockdownRestrictions {
    private static final Logger LOG = LoggerFactory.getLogger(NonSotiLauncherBlacklist.class);
    private final LockdownSettingsStore lockdownService;
    private final ApplicationService applicationService;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public NonSotiLauncherBlacklist(PackageManagerHelper packageManagerHelper,
                                    AppListController appListController,
                                    @Polling ManualBlacklistProcessor blacklistProcessor,
                                    LockdownSettingsStore lockdownService,
                                    @LockdownBinding List<String> safeComponentPatterns,
                                    @Named("allowed Components") List<String> allowedComponents,
                                    @Named("Blocked Packages") List<String> blockedPackages,
                                    ApplicationService applicationService,
                                    ManualBlacklistManager manualBlacklistManager,
                                    LockdownListener lockdownListener,
                                    DevicePolicyManager devicePolicyManager,
                                    @Admin ComponentName adminComponent,
                                    AccessibilityNativeSettings accessibilityNativeSettings,
                                    DialerDetector kioskChecker) {
        super(packageManagerHelper, appListController, blacklistProcessor, lockdownService, safeComponentPatterns,
                allowedComponents, blockedPackages, applicationService, manualBlacklistManager,
                lockdownListener, devicePolicyManager, adminComponent, accessibilityNativeSettings, kioskChecker);
        this.lockdownService = lockdownService;
        this.applicationService = applicationService;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }


    /**
     * Returns true as soon as one listed launcher is suspended; an empty list, or no suspended
     * launcher, gives false. A launcher that is not installed throws NameNotFoundException, which
     * is logged while the loop moves on. Example: [a, b] with a missing and b suspended logs a,
     * finds b true and breaks.
     */
    private boolean isNonSotiLauncherSuspended() {
        boolean isLaunchersBlacklisted = false;
        for (String app: applicationService.getNonSotiLaunchers()) {
            try {
                isLaunchersBlacklisted = devicePolicyManager.isPackageSuspended(adminComponent, app);
                if (isLaunchersBlacklisted) {
                    LOG.debug("Suspended package {}", app);
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LOG.error("Package not found", e);
            }
        }
        return isLaunchersBlacklisted;
    }

    @Override
    protected void onSuspensionChanged(boolean suspend) {
        // In this branch the suspend argument is ignored.
        if (lockdownService.isRecentsButtonEnabled()) {
            final boolean isLaunchersBlacklisted = isNonSotiLauncherSuspended();
            LOG.debug("Do not blacklist non-Soti launchers. isLaunchersBlacklisted {}", isLaunchersBlacklisted);

            // The superclass is called only when something is actually suspended; otherwise
            // nothing changes.
            if (isLaunchersBlacklisted) {
                // unblacklist the launchers
                super.onSuspensionChanged(false);
            }
        } else {
            LOG.debug("Blacklist non-Soti launchers");
            super.onSuspensionChanged(suspend);
        }
    }
}
