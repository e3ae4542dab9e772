/*
 * Extends BaseLockdownRestrictions by suspending launcher packages through DevicePolicyManager
 * whenever the base class applies or clears its whitelist. The base class calls
 * onSuspensionChanged(true) after applying packages and onSuspensionChanged(false) after clearing
 * them, only on its isLockdownActive path. This override turns those calls into
 * setPackagesSuspended requests made with the injected admin component.
 */
package lockdown;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.dialer.DialerDetector;
import app.kiosk.AppListController;

public class SuspendingLockdownRestrictions extends BaseLockdownRestrictions {
    /**
     * The same ApplicationService passed to the superclass, kept here because onSuspensionChanged
     * needs it.
     */
    private final ApplicationService applicationService2;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Admin component for the setPackagesSuspended calls; the platform allows them only for a
     * device or profile owner and throws SecurityException otherwise.
     */
    private final ComponentName adminComponent;

    @Inject
    public SuspendingLockdownRestrictions(PackageManagerHelper packageManagerHelper,
                                          AppListController appListController,
                                          @Polling ManualBlacklistProcessor blacklistProcessor,
                                          LockdownSettingsStore settings,
                                          @LockdownBinding List<String> allowedPackages,
                                          @Named("allowed Components") List<String> allowedComponents,
                                          @Named("Blocked Packages") List<String> blockedPackages,
                                          ApplicationService applicationService,
                                          ManualBlacklistManager manualBlacklistManager,
                                          LockdownListener lockdownListener,
                                          DevicePolicyManager devicePolicyManager,
                                          @Admin ComponentName adminComponent,
                                          AccessibilityNativeSettings accessibilityNativeSettings,
                                          DialerDetector dialerDetector) {
        super(packageManagerHelper, appListController, blacklistProcessor, settings, allowedPackages, allowedComponents,
                blockedPackages, applicationService, manualBlacklistManager, lockdownListener, accessibilityNativeSettings,
                dialerDetector);
        this.applicationService2 = applicationService;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void onSuspensionChanged(boolean suspended) {
        final ImmutableCollection<String> packages = applicationService2.getNonSotiLaunchers();
        devicePolicyManager.setPackagesSuspended(
                adminComponent,
                packages.toArray(new String[packages.size()]),
                suspended);

        if (suspended) {
            // The Settings app stays unsuspended
            final String[] exception = new String[]{"com.android.settings"};
            devicePolicyManager.setPackagesSuspended(adminComponent, exception, false);
        }
    }
}
