/*
 * Motorola bindings for the listed MX recipe groups. After the base module's bindings, it wires
 * certificate storage and installation to the remote certificate service and lists installed
 * certificates through InstalledCertificateProvider. It also makes CertificateAccessGranter a
 * singleton and registers an "execute_shell" script command.
 */
package certificate;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.command.ExecuteShellCmd;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("certificate")
public class MotorolaCertificateModule extends SotiCertificateBaseModule {
    @Override
    protected void configure() {
        super.configure();

        // Bound without a target, so Guice builds the class itself as one instance shared by
        // InstalledCertificateProvider and any other user.
        bind(CertInstallerServiceClient.class).in(Singleton.class);
        bind(VendorCertificateManager.class).to(RemoteCertificateStore.class).in(Singleton.class);
        bind(CertificateInstaller3.class).to(KeyStoreCertificateStorage.class).in(Singleton.class);
        bind(CertificateAccessGranter.class).in(Singleton.class);
        bind(CertificateSource.class).to(InstalledCertificateProvider.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("execute_shell").to(ExecuteShellCmd.class).in((Singleton.class));
    }
}
