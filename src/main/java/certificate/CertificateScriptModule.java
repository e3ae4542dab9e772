/*
 * Binds CertificateRepository3 to a singleton AbstractCertificateProcessor and registers the
 * certimport and certdelete script commands as singletons.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;

public class CertificateScriptModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);
    }
}
