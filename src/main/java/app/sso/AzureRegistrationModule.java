/*
 * For managed modes, binds the broker callback to PersonalCopeRegistrar, which declines every
 * request, and shared-device sessions to the unsupported handler. It adds no snapshot attributes.
 */
package app.sso;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.shareddevice.AzureSsoUnsupported;
import app.shareddevice.SharedDeviceSessionHandler;

/**
 * Hard-codes the specific Azure Authentication mechanism to use
 */
@ManagedModes
@ModuleId("azure-authentication")
public class AzureRegistrationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BrokerCallback.class).to(PersonalCopeRegistrar.class);
        bind(SharedDeviceSessionHandler.class).to(AzureSsoUnsupported.class);
    }

}
