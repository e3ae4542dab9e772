/*
 * For the SAMSUNG_MDM55 and SAMSUNG_MDM57 recipe groups from API 21, binds the
 * SamsungPackageDisabling-qualified LockdownListener to a singleton SamsungKioskLockdownProcessor.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("lockdown-samsung-package-disabling")
public class SamsungPackageDisablingModule extends SamsungMdm5PackageDisablingModule {

    @Override
    void bindAnnotatedPackageDisabling() {
        // The qualifier gives a key distinct from the unqualified LockdownListener, so both
        // bindings can exist in one injector.
        bind(LockdownListener.class)
                .annotatedWith(SamsungPackageDisabling.class)
                .to(SamsungKioskLockdownProcessor.class)
                .in(Singleton.class);
    }
}
