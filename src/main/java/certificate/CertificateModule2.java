/*
 * Certificate module for the listed managed modes and recipe groups on Android Q or later. It
 * overrides the credential-storage hook so VendorCertificateManager resolves to the singleton
 * Android10CertificateInstaller.
 */
package certificate;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ServiceMarker
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate")
public class CertificateModule2 extends CertificateModule7 {

    @Override
    protected void bindCredentialStorage() {
        bind(VendorCertificateManager.class).to(Android10CertificateInstaller.class).in(Singleton.class);
    }
}
