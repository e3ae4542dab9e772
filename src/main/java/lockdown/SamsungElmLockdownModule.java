/*
 * Guice module for Samsung ELM devices that reuses the parent's module id and annotations. It
 * binds LockdownControl to HistoryClearingLockdown in place of the parent's binding.
 */
package lockdown;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.RecipeSet;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeSet(DeviceModel2.SAMSUNG_ELM)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-lockdown-manager")
public class SamsungElmLockdownModule extends AfwLockdownModule4 {
    @Override
    protected void configure() {
        // super.configure() is not called, so the parent's PackageLockdownManager binding is not
        // added here.
        bind(LockdownControl.class).to(HistoryClearingLockdown.class).in(Singleton.class);
    }
}
