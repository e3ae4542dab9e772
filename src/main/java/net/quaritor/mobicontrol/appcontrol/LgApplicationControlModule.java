/*
 * Guice module for the Vendor2.LG detector group and four device models. It inherits
 * LgBaseApplicationControlModule's bindings and adds LgApplicationControlManager as the singleton
 * ApplicationControlManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@DetectorGroup(Vendor2.LG)
@ModuleId("app-control")
@RecipeGroup({DeviceModel2.LG_MDM1,DeviceModel2.LG_MDM2,DeviceModel2.LG_MDM23,DeviceModel2.LG_MDM31})
public class LgApplicationControlModule extends LgBaseApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationControlManager.class).to(LgApplicationControlManager.class).in(Singleton.class);
    }
}
