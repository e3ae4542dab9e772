/*
 * For the COPE managed-profile recipe group, declared with a minimum of Build.VERSION_CODES.O,
 * binds AdminModeManager to a shared Cope80ManagedProfileAdminModeManager and registers
 * RevertToUserModeProcessor as a singleton.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.Cope80ManagedProfileAdminModeManager;
import net.quaritor.mobicontrol.admin.RevertToUserModeProcessor;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("admin-mode")
public class Cope80ManagedProfileAdminModeModule extends AdminModeModule {

    /**
     * Does not call super, so these two bindings are the only ones this configure installs.
     */
    @Override
    protected void configure() {
        bind(AdminModeManager.class).to(Cope80ManagedProfileAdminModeManager.class).in(Singleton.class);
        bind(RevertToUserModeProcessor.class).in(Singleton.class);
    }

}
