/*
 * Guice module for Samsung MDM recipes on Android 10 and up that reuses SamsungCertificateModule3.
 * It replaces that module's repository hook so Android10CertificateInstaller2, whose storage
 * status needs no screen lock, becomes the singleton vendor manager.
 */
package certificate;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.Q)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("certificate")
public class SamsungCertificateModule extends SamsungCertificateModule3 {
    @Override
    protected void bindCertificateRepository() {
        bind(VendorCertificateManager.class).to(Android10CertificateInstaller2.class).in(Singleton.class);
    }
}
