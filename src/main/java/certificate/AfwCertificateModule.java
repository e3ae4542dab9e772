/*
 * Selects this certificate module for the listed managed profile, managed device, COPE,
 * organization-owned and companion device models, from Android O upward, on Google or companion
 * vendors. It keeps the base module's bindings and overrides only the credential storage hook.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
              DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
              DeviceModel2.COMPANION_MANAGED_PROFILE, DeviceModel2.COMPANION_COPE_MANAGED_PROFILE})
@VersionRange (min = Build.VERSION_CODES.O)
@DetectorGroup ({Vendor2.GOOGLE, Vendor2.COMPANION})
@ModuleId ("certificate")
public class AfwCertificateModule extends CertificateModule3 {

  @Override
  protected void bindCredentialStorage(){
    // VendorCertificateManager resolves to one AfwCertInstallerDelegation instance held for the
    // injector's lifetime.
    bind (VendorCertificateManager.class).to (AfwCertInstallerDelegation.class).in (Singleton.class);
  }

}
