/*
 * On Google devices with the listed managed profile and managed device models, binds the
 * controller interface to the provisioning-gated controller as a singleton under the shared
 * "foreground-service" module id.
 */
package foregroundservice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@ModuleId("foreground-service")
public class ProvisionGatedServiceModule extends AbstractModule {

   @Override
   protected void configure() {
       // With this binding, enable and disable calls do nothing until the provisioning stage reads
       // completed.
       bind(ForegroundServiceController.class).to(ProvisionGatedForegroundService.class).in(Singleton.class);
   }
}
