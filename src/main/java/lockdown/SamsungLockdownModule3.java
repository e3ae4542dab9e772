/*
 * Variant of SamsungPackageDisablingModule3 for the MDM 5.5 and 5.7 recipes, under the same module
 * id, managed modes and minimum version. It keeps the parent's manual blacklist binding and swaps
 * only the target of the qualified lockdown listener.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.SamsungPackageDisabling;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Based on {@link SamsungPackageDisablingModule3} but it binds {@link SamsungKioskLockdownProcessor}
 * for Samsung package disabling.
 */
@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown-samsung-package-disabling")
public class SamsungLockdownModule3 extends SamsungPackageDisablingModule3 {

    // Overrides the package-private hook that the parent's configure calls after binding the
    // blacklist manager.
    @Override
    void bindSamsungPackageDisabling() {
        bind(LockdownListener.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungKioskLockdownProcessor.class).in(Singleton.class);
    }
}
