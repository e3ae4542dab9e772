/*
 * Guice module, tagged for the companion vendor group, that makes every injected
 * CertificateInstaller the DevicePolicyManager-backed DevicePolicyCertStore.
 */
package certificate;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup({ Vendor2.COMPANION })
@ModuleId("cert-installer")
public final class CertInstallerModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(CertificateInstaller.class).to(DevicePolicyCertStore.class);
  }
}
