/*
 * Guice module, annotated for AFW-managed devices in the Zebra EMDK recipe group from API 23, that
 * binds LockdownControl to one shared LockdownController2 instance.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-lockdown-manager")
public final class AfwLockdownManagerModule extends AfwLockdownModule4 {
    /**
     * super.configure is not called, so this is the only binding this module makes.
     */
    @Override
    protected void configure() {
        bind(LockdownControl.class).to(LockdownController2.class)
                .in(Singleton.class);
    }
}
