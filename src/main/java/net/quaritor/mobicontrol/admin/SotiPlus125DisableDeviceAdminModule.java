/*
 * Guice module for managed devices on the listed SOTI models, selected through the recipe,
 * detector and managed-mode annotations. It picks the manager used to disable device admin and
 * registers a script command that revokes it.
 */
package net.quaritor.mobicontrol.admin;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup({DeviceModel2.SOTI_MDM125, DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-device-admin")
public final class SotiPlus125DisableDeviceAdminModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Plain linked binding with no scope, so each injection point may receive a new manager
        // instance.
        bind(DisableDeviceAdminManager.class).to(SotiPlus125DisableDeviceAdminManager.class);

        // Adds RevokeAdminCommand to the script command multibinder under the name
        // "revoke_device_admin", which a script uses to call it.
        getScriptCommandBinder().addBinding("revoke_device_admin").to(RevokeAdminCommand.class);
    }
}
