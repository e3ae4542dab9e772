/*
 * Makes HoneywellKeyStoreUnlocker the singleton CredentialStorage, which
 * CertificateInstallProcessor and CertificateRestorer then use for keystore state and unlocking.
 * Its annotations match CertInstallerModule4: COPE or fully managed devices, HONEYWELL_MDM recipe,
 * Google detector, and both version bounds P.
 */
package certificate;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.keystore.CredentialStorage;
import app.keystore.HoneywellKeyStoreUnlocker;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.HONEYWELL_MDM)
@VersionRange(max = Build.VERSION_CODES.P, min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-keystore")
public class KeyStoreModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CredentialStorage.class).to(HoneywellKeyStoreUnlocker.class).in(Singleton.class);
    }
}
