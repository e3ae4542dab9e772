/*
 * Samsung Knox bindings for the MDM5, MDM55 and MDM57 recipes. They cover the Knox certificate
 * store, CertificateInstallerService as installer, a keystore-backed certificate source, singleton
 * syncer and pending store, two script commands, and a pending-action worker for certificate
 * installs.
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

@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("certificate")
public class SamsungCertificateModule3 extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(CertificateSyncer.class).in(Singleton.class);
        bind(PendingCertStore.class).in(Singleton.class);
        // The two package-private hooks hold the VendorCertificateManager and
        // CertificateInstaller3 bindings, so a subclass can replace either one without repeating
        // the rest.
        bindCertificateRepository();
        bindCertificateProvider();
        bind(CertificateRepository3.class).to(AbstractCertificateProcessor.class).in(Singleton.class);
        bind(CertificateSource.class).to(KeystoreCertificateSource.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);
        // INSTALL_CERTIFICATE pending actions are handled by CertificatePendingActionService,
        // bound without singleton scope.
        getPendingActionWorkerBinder().addBinding(PendingActionType.INSTALL_CERTIFICATE).to(CertificatePendingActionService.class);
    }

    void bindCertificateProvider() {
        bind(CertificateInstaller3.class).to(CertificateInstallerService.class).in(Singleton.class);
    }

    void bindCertificateRepository() {
        bind(VendorCertificateManager.class).to(KnoxCertificateStore.class).in(Singleton.class);
    }
}
