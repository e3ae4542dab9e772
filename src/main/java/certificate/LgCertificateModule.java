/*
 * Guice module for LG MDM recipes that adds LG bindings to the certificate script module.
 * LgCertificateManager becomes the vendor manager and CredentialStorageInstaller becomes
 * CertificateInstaller3, both singletons, after the parent's bindings.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("certificate")
public class LgCertificateModule extends CertificateScriptModule {

    @Override
    protected void configure() {
        super.configure();
        bind(VendorCertificateManager.class).to(LgCertificateManager.class).in(Singleton.class);
        bind(CertificateInstaller3.class).to(CredentialStorageInstaller.class).in(Singleton.class);
    }

}
