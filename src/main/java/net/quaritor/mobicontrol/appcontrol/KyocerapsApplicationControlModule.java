package net.quaritor.mobicontrol.appcontrol;

import javax.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

/**
 * Galmerio PS vendor group. It adds the Plus control manager to the shared Galmerio bindings.
 */
@DetectorGroup(Vendor2.KYOCERAPS)
@ModuleId("app-control")
@RecipeGroup({DeviceModel2.GALMERIO_MDM1,DeviceModel2.GALMERIO_MDM2,DeviceModel2.GALMERIO_MDM3})
public  class KyocerapsApplicationControlModule extends GalmerioBaseApplicationControlModule {

    @Override
    protected void configure() {
        super.configure();
        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(Singleton.class);
    }
}
