/*
 * Keeps every binding from KnoxCertificateBaseModule except the trusted certificate manager. For
 * the Knox 3.3 and 3.4 recipe groups, it binds Knox33TrustedCertificateManager.
 */
package certificate;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.knox.certificate.Knox33TrustedCertificateManager;
import net.quaritor.mobicontrol.knox.certificate.KnoxTrustedCertificateManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-certificate")
public class KnoxCertificateModule extends KnoxCertificateBaseModule {
    @Override
    protected void bindKnoxCertificateManager() {
        bind(KnoxTrustedCertificateManager.class).to(Knox33TrustedCertificateManager.class).in(Singleton.class);
    }
}
