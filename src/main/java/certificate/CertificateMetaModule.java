package certificate;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId ("cert-meta")
public class CertificateMetaModule extends BaseBindingsModule {

  @Override
  protected void configure () {
    // CertificateDataSource is a singleton bound to itself. CertificateStore2 and
    // CertificateRepository2 both link to it and share that one instance.
    bind (CertificateDataSource.class).in (Singleton.class);
    bind (CertificateStore2.class).to (CertificateDataSource.class).in (Singleton.class);
    bind (CertificateRepository2.class).to (CertificateDataSource.class).in (Singleton.class);
  }
}
