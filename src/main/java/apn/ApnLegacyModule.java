/*
 * Guice module for the device models listed below, with module priority 10 in managed modes. It
 * reuses the shared APN bindings and picks the plugin-backed ApnManager.
 */
package apn;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@ModulePriority(10)
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_15,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_16,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_17,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_110,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("apn")
public class ApnLegacyModule extends ApnModuleBase {
    @Override
    protected void configure() {
        super.configure();

        // One shared ApnPluginManager per injector. Its list calls always throw, so these models
        // support only preferred, add, delete and configured checks.
        bind(ApnManager.class).to(ApnPluginManager.class).in(Singleton.class);
    }

}
