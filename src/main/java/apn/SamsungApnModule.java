/*
 * Variant of ApnModule tagged with a different recipe group. It binds ApnValidator to itself
 * rather than to the MVNO-reporting validator, and repeats the parent's settings-validator and
 * manager bindings.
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
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33})
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("apn")
public class SamsungApnModule extends ApnModule {
    @Override
    protected void configureValidator() {
        // This is an untargetted binding, so the injector builds ApnValidator itself as one shared
        // instance.
        bind(ApnValidator.class).in(Singleton.class);
    }

    @Override
    protected void configureParser() {
        bind(ApnSettingsValidator.class).to(DefaultApnSettingsValidator.class);
    }

    @Override
    protected void configureApnManager() {
        bind(ApnManager.class).to(KnoxApnManager.class).in(Singleton.class);
    }
}
