/*
 * Binds the install_system_update script command to OtaUpgradeCommand under module id
 * system-update-command, for the POINTMOBILE_MDM321 recipe group and Point Mobile vendor
 * detection.
 */
package device.sysupdate;

import device.control.OtaUpgradeCommand;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("system-update-command")
@RecipeGroup(DeviceModel2.POINTMOBILE_MDM321)
@DetectorGroup(Vendor2.POINTMOBILE)
public class PointMobileSystemUpdateModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding("install_system_update").
                to(OtaUpgradeCommand.class);
    }
}
