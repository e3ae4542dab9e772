package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(value = {DeviceModel2.GALMERIO_MDM1, DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup(Vendor2.GALMERIO)
@ModuleId("app-control")
public class GalmerioApplicationControlModule extends GalmerioBaseApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();
        // Keeps the base Galmerio bindings and adds the Galmerio application control manager as a
        // singleton for the listed MDM recipes.
        bind(ApplicationControlManager.class).to(GalmerioApplicationControlManager.class).in(Singleton.class);
    }
}
