/*
 * Guice certificate module for managed Android for Work profiles and devices on API level N and
 * above. It reuses CertificateModule5 but binds VendorCertificateManager to a single shared
 * CertificateAdminPolicy.
 */
package certificate;

import app.policy.DeviceModel2;
import android.os.Build;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_PROFILE;

@RecipeGroup({AFW_MANAGED_PROFILE, AFW_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate")
public class CertificateModule3 extends CertificateModule5 {
    @Override
    protected void bindCredentialStorage() {
        bind(VendorCertificateManager.class).to(CertificateAdminPolicy.class).in(Singleton.class);
    }
}
