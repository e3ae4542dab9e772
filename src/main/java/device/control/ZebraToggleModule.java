/*
 * ToggleModule variant for the Zebra detector group and the two listed recipe groups whose
 * singleton hook binds DeviceAction to a singleton EnterpriseFolderCleaner, under module id
 * toggle.
 */
package device.control;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import wifi.toggle.ToggleModule;

@DetectorGroup(Vendor2.ZEBRA)
@RecipeGroup({DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_PLUS })
@ModuleId("toggle")
public class ZebraToggleModule extends ToggleModule {

    @Override
    protected void configureSingletons() {
        bind(DeviceAction.class).to(EnterpriseFolderCleaner.class).in(Singleton.class);
    }
}
