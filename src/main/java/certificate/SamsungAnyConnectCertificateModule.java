/*
 * Chooses the CertificateValidator implementation for the samsung-anyconnect-certificate module
 * id. The outer module binds the no-op installer for the Knox 3.3 and 3.4 recipe groups. The
 * nested AnyConnect module binds AnyConnectCertificateInstaller for the listed Samsung MDM recipe
 * groups. Both share the module id and the managed modes.
 */
package certificate;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.modules.ContextMarker;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@ModuleId("samsung-anyconnect-certificate")
public class SamsungAnyConnectCertificateModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(CertificateValidator.class).to(NoOpClientCertificateInstaller.class).in(Singleton.class);
    }

    @ContextMarker
    @ModuleId("samsung-anyconnect-certificate")
    @ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
    @RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
    public static class AnyConnect extends BaseBindingsModule {

        @Override
        protected void configure() {
            // Both modules use the singleton scope, so each binding yields one shared validator.
            bind(CertificateValidator.class).to(AnyConnectCertificateInstaller.class).in(Singleton.class);
        }
    }
}
