/*
 * Reuses AfwCertificateModule for the listed managed-profile and managed-device models on Android
 * Q and above, with Google or companion detectors. It changes only the pending-store binding.
 */
package certificate;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
        DeviceModel2.COMPANION_MANAGED_PROFILE,
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE })
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup({ Vendor2.GOOGLE, Vendor2.COMPANION })
@ModuleId("certificate")
public class CertificateModule extends AfwCertificateModule {

  // CertificateRepository3 injections, such as those in CertImportCommand and
  // CertificateRestoreWorker, receive one shared Android10CertInstaller, which never asks for user
  // action.
  @Override
  protected void bindPendingStore() {
    bind(CertificateRepository3.class).to(Android10CertInstaller.class).in(Singleton.class);
  }
}
