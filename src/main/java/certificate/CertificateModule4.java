/*
 * Guice module for the certificate module id. configure calls the two overridable hooks first,
 * then adds the repository and no-op usage installer bindings, the certimport script command and
 * the worker for pending INSTALL_CERTIFICATE actions. A subclass swaps one binding by overriding
 * the matching hook.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ModuleId;
import app.pending.PendingActionType;

@ModuleId("certificate")
public class CertificateModule4 extends ActionLaunchModule {

    /**
     * Despite its name, this hook binds CertificateInstaller3, so override it to change that
     * installer.
     */
    protected void bindStorage() {
        bind(CertificateInstaller3.class).to(CertificateInstallerImpl.class).in(Singleton.class);
    }

    /**
     * Despite its name, this hook binds VendorCertificateManager, which MasterCertificateInstaller
     * depends on.
     */
    protected void bindInstaller() {
        bind(VendorCertificateManager.class).to(IntentCertInstaller.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindInstaller();
        bindStorage();

        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);

        bind(UsageCertificateInstaller.class).to(NoOpCertificateInstaller.class).in(Singleton.class);

        // This command binding has no scope, so Guice builds a new CertImportCommand for each
        // injection, unlike the singleton in CertificateScriptModule2.
        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class);

        getPendingActionWorkerBinder().addBinding(PendingActionType.INSTALL_CERTIFICATE).to(CertificatePendingActionService.class);
    }
}
