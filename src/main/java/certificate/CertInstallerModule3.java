/*
 * Binds the CertificateInstaller interface to DevicePolicyCertInstaller as a single shared
 * instance under the module id cert-installer.
 */
package certificate;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("cert-installer")
public class CertInstallerModule3 extends AbstractModule {

    @Override
    protected void configure() {
        bind(CertificateInstaller.class).to(DevicePolicyCertInstaller.class).in(Singleton.class);

    }
}
