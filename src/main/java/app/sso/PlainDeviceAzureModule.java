package app.sso;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;
import app.shareddevice.AzureSsoUnsupported;
import app.shareddevice.SharedDeviceSessionHandler;

/**
 * The Azure authentication of the plain (device administrator) device: Azure shared-device SSO
 * needs a device owner, so the shared device session handler that the main screen, the kiosk's
 * launcher and admin dialog and the Azure snapshot item inject reports it as unsupported, as the
 * Android Enterprise modes without a device owner do. It carries no managed mode, so it is chosen
 * only where no Android Enterprise mode is active (the Azure modules of the same id come first).
 */
@ModuleId("azure-authentication")
public class PlainDeviceAzureModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SharedDeviceSessionHandler.class).to(AzureSsoUnsupported.class);
    }
}
