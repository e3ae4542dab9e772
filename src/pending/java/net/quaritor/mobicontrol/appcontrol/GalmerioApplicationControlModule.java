package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import device.Vendor;
import device.MdmType;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(value = {MdmType.GALMERIO_MDM1, MdmType.GALMERIO_MDM2, MdmType.GALMERIO_MDM3})
@DetectorGroup(Vendor.GALMERIO)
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
