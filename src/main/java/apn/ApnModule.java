/*
 * Guice module for the apn module id. It binds the APN validator, the settings validator and the
 * APN manager, each through a protected hook that the subclasses in this package override.
 */
package apn;

import com.google.inject.Singleton;

import app.knox.KnoxApnManager;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("apn")
public class ApnModule extends ApnModuleBase {

    @Override
    protected void configureValidator() {
        // Singleton scope gives one shared validator per injector.
        bind(ApnValidator.class).to(SamsungMvnoValidator.class).in(Singleton.class);
    }

    @Override
    protected void configureParser() {
        bind(ApnSettingsValidator.class).to(DefaultApnSettingsValidator.class);
    }

    @Override
    protected void configure() {
        // Base bindings come first, and the manager binding is then added through its own hook,
        // which subclasses override.
        super.configure();
        configureApnManager();
    }

    protected void configureApnManager() {
        bind(ApnManager.class).to(KnoxApnManager.class).in(Singleton.class);
    }

}
