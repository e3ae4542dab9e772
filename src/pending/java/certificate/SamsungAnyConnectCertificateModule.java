package certificate;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@ModuleId("samsung-anyconnect-certificate")
public class SamsungAnyConnectCertificateModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // In these managed modes and recipe groups, certificate validation is bound to a no-op
        // implementation.
        bind(CertificateValidator.class).to(NoOpClientCertificateInstaller.class).in(Singleton.class);
    }
}
