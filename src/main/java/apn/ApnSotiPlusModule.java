/*
 * Guice module for the two device models below. It binds ApnManager to the listing-capable
 * ApnSettingsManager on top of the shared bindings.
 */
package apn;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("apn")
public final class ApnSotiPlusModule extends ApnModuleBase {

    @Override
    protected void configure() {
        super.configure();

        // No scope is given, so Guice builds a new manager, and with it a new client, for each
        // injection.
        bind(ApnManager.class).to(ApnSettingsManager.class);
    }
}
