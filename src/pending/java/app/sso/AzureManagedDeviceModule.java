/*
 * Binds Azure authentication for fully managed devices. Token handling goes to
 * AzureAuthenticatorRegistrar, which adds the shared-device authenticator launch, and
 * shared-device sessions go to AzureSsoAuthenticator. It also registers singleton SSO status and
 * account-change components, two script commands that report SSO failures (general and
 * shared-device), and four snapshot items, including the shared-device item.
 */
package app.sso;

import com.google.inject.Singleton;

import app.azure.AzureAccountDeviceIdAttribute;
import app.azure.AzureAccountTenantIdAttribute;
import app.azure.AzureAccountUserIdAttribute;
import app.azure.AzureSharedDeviceItem;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.shareddevice.SharedDeviceSessionHandler;

import net.quaritor.mobicontrol.conditionalaccess.AzureAccountChangeListener;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@ModuleId("azure-authentication")
public final class AzureManagedDeviceModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Bound as a singleton, so heartbeat checks and interactive requests share one registrar
        // instance.
        bind(AuthenticationGetHandler.class).to(AzureAuthenticatorRegistrar.class).in(Singleton.class);
        bind(SharedDeviceSessionHandler.class).to(AzureSsoAuthenticator.class).in(Singleton.class);
        bind(SsoStatusReporter.class).in(Singleton.class);
        bind(AzureAccountChangeListener.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("report_azure_sso_failure")
                .to(AzureSsoFailureTask.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("report_azure_sso_shareddevice_failure")
                .to(SharedDeviceSsoFailureTask.class).in(Singleton.class);

        getSnapshotItemBinder().addBinding().to(AzureAccountDeviceIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureAccountTenantIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureAccountUserIdAttribute.class);
        getSnapshotItemBinder().addBinding().to(AzureSharedDeviceItem.class);
    }
}
