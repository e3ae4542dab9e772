/*
 * For SAMSUNG_MDM5 on Lollipop and above, binds the manual blacklist manager to
 * SamsungBlacklistLockdownManager. It also registers SamsungKioskPolicies as a LockdownListener
 * under the SamsungPackageDisabling qualifier.
 */
package lockdown;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;
import net.quaritor.mobicontrol.lockdown.SamsungBlacklistLockdownManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown-samsung-package-disabling")
public class SamsungMdm5PackageDisablingModule extends AbstractModule {

    void bindAnnotatedPackageDisabling() {
        // The qualified key is distinct from the plain LockdownListener key, so it can coexist
        // with an unqualified binding such as the one in SamsungLockdownModule2.
        bind(LockdownListener.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungKioskPolicies.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(ManualBlacklistManager.class).to(SamsungBlacklistLockdownManager.class).in(Singleton.class);
        bindAnnotatedPackageDisabling();
    }
}
