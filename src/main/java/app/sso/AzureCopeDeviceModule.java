/*
 * Binds Azure authentication for COPE managed devices. The broker callback goes to
 * PersonalCopeRegistrar, which refuses every request, and shared-device sessions go to the
 * unsupported handler. Device, tenant and user id attributes are added as snapshot items.
 */
package app.sso;

import app.azure.AzureDeviceIdAttribute;
import app.azure.AzureTenantIdAttribute;
import app.azure.AzureUserIdAttribute;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.shareddevice.AzureSsoUnsupported;
import app.shareddevice.SharedDeviceSessionHandler;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@ModuleId("azure-authentication")
public class AzureCopeDeviceModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(BrokerCallback.class).to(PersonalCopeRegistrar.class);
        bind(SharedDeviceSessionHandler.class).to(AzureSsoUnsupported.class);

        getSnapshotItemBinder().addBinding().to(AzureDeviceIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureTenantIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureUserIdAttribute.class);
    }
}
