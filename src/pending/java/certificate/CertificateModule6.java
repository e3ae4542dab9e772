/*
 * Guice module for the listed Sony device models. It binds the certificate services, registers the
 * certimport and certdelete script commands, and adds the worker for INSTALL_CERTIFICATE pending
 * actions.
 */
package certificate;

import javax.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.pending.PendingActionType;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("certificate")
public class CertificateModule6 extends ActionLaunchModule {

    @Override
    protected void configure() {
        // Binding the concrete class as a singleton first makes CertificateInstaller3 and
        // UsageCertificateInstaller resolve to the same shared instance.
        bind(PendingCertificateInstaller.class).in(Singleton.class);
        bind(CertificateInstaller3.class).to(PendingCertificateInstaller.class).in(Singleton.class);
        bind(UsageCertificateInstaller.class).to(PendingCertificateInstaller.class).in(Singleton.class);
        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
        bind(VendorCertificateManager.class).to(CertificateInstaller5.class).in(Singleton.class);
        bind(CertificateSource.class).to(CertificateRepository.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);

        // No scope is set on this worker binding, unlike the bindings above, so Guice supplies a
        // new instance each time it is requested.
        getPendingActionWorkerBinder()
                .addBinding(PendingActionType.INSTALL_CERTIFICATE)
                .to(CertificatePendingActionService.class);
    }
}
