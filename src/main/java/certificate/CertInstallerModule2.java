/*
 * Guice module that binds CertificateInstaller to a single shared ZebraCertificateInstaller. Its
 * annotations give the module id "cert-installer", the ZEBRA_EMDK recipe group, a minimum API
 * level of N, the GOOGLE detector group and the two managed-device modes.
 */
package certificate;

import app.policy.DeviceModel2;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.ZEBRA_EMDK;

@ModuleId("cert-installer")
@RecipeGroup(ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
public class CertInstallerModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(CertificateInstaller.class).to(ZebraCertificateInstaller.class).in(Singleton.class);
    }
}
