/*
 * Helper module for the listed Samsung recipe groups on Lollipop and later that makes
 * ApplicationPolicyLockdown a singleton and routes HomeLauncherManager to it.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.lockdown3.ApplicationPolicyLockdown;
import app.lockdown3.HomeLauncherManager;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * The module to handle lockdown feature.
 */
@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown-helper")
public class SamsungLockdownHelperModule2 extends LockdownModule2 {

    @Override
    protected void bindSingletons() {
        bind(ApplicationPolicyLockdown.class).in(Singleton.class);
        // Because ApplicationPolicyLockdown is also bound as a singleton, requests for it and for
        // HomeLauncherManager get the same instance within one injector.
        bind(HomeLauncherManager.class).to(ApplicationPolicyLockdown.class).in(Singleton.class);
    }
}
