/*
 * Guice module that binds LockdownControl to PackageLockdownManager as one shared singleton; the
 * annotations declare which device groups, vendor and Android releases (6.0 and later) it applies
 * to.
 */
package lockdown;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-lockdown-manager")
public class AfwLockdownModule4 extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockdownControl.class).to(PackageLockdownManager.class).in(Singleton.class);
    }
}
