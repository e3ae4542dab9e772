/*
 * Guice module for Zebra EMDK devices on API level N and above that binds CredentialStorage to a
 * single shared AlwaysUsableKeyStoreUnlocker. It overrides configure of CertKeystoreModule without
 * calling super.
 */
package certificate;

import android.os.Build;

import com.google.inject.Singleton;

import app.keystore.AlwaysUsableKeyStoreUnlocker;
import app.keystore.CredentialStorage;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.ZEBRA_EMDK;

@RecipeGroup(ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-keystore")
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
public class EmdkCertKeystoreModule extends CertKeystoreModule {
    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(AlwaysUsableKeyStoreUnlocker.class).in(Singleton.class);
    }
}
