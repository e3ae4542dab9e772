/*
 * Guice module for managed modes on API 24 and up. It backs CertificateInstaller with
 * DevicePolicyCertificateInstaller, one shared instance per injector.
 */
package certificate;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("cert-installer")
public class CertificateInstallerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CertificateInstaller.class).to(DevicePolicyCertificateInstaller.class).in(Singleton.class);
    }
}
