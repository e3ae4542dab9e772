/*
 * Lockdown module for the AFW managed device recipe on Android O and later, under the Google
 * detector group.
 */
package lockdown;

import android.os.Build;

import app.kiosk.OverlayToastPositioner;
import app.kiosk.ToastPositioner;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Module for AFW managed devices.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown")
public class AfwLockdownModule2 extends GoogleLockdownApi24Module {
    @Override
    protected void bindBlockListTypes() {
        // Binds the lockdown screen presenter to Afw80LockTaskLauncher with no singleton scope.
        bind(LockdownScreenPresenter.class).to(Afw80LockTaskLauncher.class);
    }

    @Override
    protected void bindKioskServices() {
        // The parent's kiosk service bindings are kept, and the overlay toast positioner is added.
        super.bindKioskServices();
        bind(ToastPositioner.class).to(OverlayToastPositioner.class);
    }
}
