/*
 * Binds AdminModeManager to one shared AndroidAdminModeManager for the COPE managed-device recipe
 * group, declared with a minimum of Build.VERSION_CODES.O.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AndroidAdminModeManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("admin-mode")
public class Cope80ManagedDeviceAdminModeModule extends AdminModeModule {
    /**
     * Replaces configure without calling super, so no bindings from AdminModeModule's own
     * configure are installed here.
     */
    @Override
    protected void configure() {
        bind(AdminModeManager.class).to(AndroidAdminModeManager.class).in(Singleton.class);
    }
}
