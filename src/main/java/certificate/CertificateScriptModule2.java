/*
 * Script-facing certificate bindings. It supplies the installer suffix string, which
 * MasterCertificateInstaller appends to its alias, binds the repository, restore worker and master
 * installer as singletons, and registers the certimport and certdelete script commands.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;

public class CertificateScriptModule2 extends BaseBindingsModule {

    @Override
    protected void configure() {
        // MasterCertificateInstaller receives this string through @InstallerQualifier, so its
        // alias becomes MxXmlMasterCertificate1.
        bind(String.class).annotatedWith(InstallerQualifier.class).toInstance("1");
        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
        bind(CertificateRestoreWorker.class).in(Singleton.class);
        bind(MasterCertificateInstaller.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);
    }
}
