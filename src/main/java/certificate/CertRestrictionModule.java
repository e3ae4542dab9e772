/*
 * Matches the same device models, minimum Android O and vendors as the Android Enterprise
 * certificate module, under the cert-restriction id. It supplies only the restriction policy
 * binding that its base module asks for.
 */
package certificate;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Binds the certificate installation restriction setting for Android Enterprise devices.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE,
               DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
               DeviceModel2.COMPANION_MANAGED_PROFILE, DeviceModel2.COMPANION_COPE_MANAGED_PROFILE})
@VersionRange (min = Build.VERSION_CODES.O)
@DetectorGroup ({Vendor2.GOOGLE, Vendor2.COMPANION})
@ModuleId ("cert-restriction")
public class CertRestrictionModule extends CertificateRestrictionModule {
  @Override
  void bindRestrictionPolicy () {
    // Injecting BooleanSetting yields one AfwCertInstallerDelegation instance, scoped as a
    // singleton on this binding.
    bind (BooleanSetting.class).to (AfwCertInstallerDelegation.class).in (Singleton.class);
  }
}
