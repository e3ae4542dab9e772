/*
 * For managed-profile device models, binds token handling to the plain AzureDeviceRegistrar as a
 * singleton, so no shared-device authenticator launch is offered. Shared-device sessions are
 * marked unsupported, and the account device, tenant and user id attributes are added to
 * snapshots.
 */
package app.sso;

import com.google.inject.Singleton;

import app.azure.AzureAccountDeviceIdAttribute;
import app.azure.AzureAccountTenantIdAttribute;
import app.azure.AzureAccountUserIdAttribute;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.shareddevice.AzureSsoUnsupported;
import app.shareddevice.SharedDeviceSessionHandler;

/**
 * Any one of these three device models selects this module.
 */
@RecipeGroup(
        {
                DeviceModel2.AFW_COPE_MANAGED_PROFILE,
                DeviceModel2.AFW_MANAGED_PROFILE,
                DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
        }
)
@ModuleId("azure-authentication")
public class AzureManagedProfileModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(AuthenticationGetHandler.class).to(AzureDeviceRegistrar.class).in(Singleton.class);
        bind(SharedDeviceSessionHandler.class).to(AzureSsoUnsupported.class);

        getSnapshotItemBinder().addBinding().to(AzureAccountDeviceIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureAccountTenantIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureAccountUserIdAttribute.class);
    }
}
