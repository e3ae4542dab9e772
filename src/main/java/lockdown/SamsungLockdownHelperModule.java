/*
 * Guice helper module for the listed Samsung MDM groups on Android 5.0 and later. It makes
 * KioskModeLockdown the one shared singleton that also serves HomeLauncherManager.
 */
package lockdown;

import android.os.Build;

import app.lockdown3.HomeLauncherManager;
import app.lockdown3.KioskModeLockdown;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.Singleton;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup({Vendor2.SAMSUNG})
@ModuleId("lockdown-helper")
public class SamsungLockdownHelperModule extends LockdownModule2 {
    
    @Override
    protected void bindSingletons() {
        bind(KioskModeLockdown.class).in(Singleton.class);
        // HomeLauncherManager is linked to the singleton KioskModeLockdown binding, so both types
        // inject the same instance.
        bind(HomeLauncherManager.class).to(KioskModeLockdown.class).in(Singleton.class);
    }
}
