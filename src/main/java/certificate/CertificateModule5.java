package certificate;

import javax.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.pending.PendingActionType;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Certificate bindings for managed-profile and managed-device modes on devices detected as this
 * vendor. (The first commit's CertificateModule.2 variant, under the name its subclasses give it.)
 */
@ModuleId("certificate")
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@DetectorGroup({Vendor2.GOOGLE})
public class CertificateModule5 extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(CertificateSyncer.class).in(Singleton.class);
        bind(PendingCertStore.class).in(Singleton.class);
        // The bind methods are protected so subclass modules can replace individual bindings.
        bindPendingStore();
        bindNativeCertStore();
        bindCredentialStorage();
        bindManagedStorage();

        getScriptCommandBinder().addBinding("certimport").to(CertImportCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("certdelete").to(DeleteCertificateCommand.class).in(Singleton.class);

        getPendingActionWorkerBinder().addBinding(PendingActionType.INSTALL_CERTIFICATE).to(CertificatePendingActionService.class);
    }

    protected void bindCredentialStorage() {
        bind(VendorCertificateManager.class).to(DevicePolicyCertificateInstaller2.class).in(Singleton.class);
    }

    protected void bindNativeCertStore() {
        bind(CertificateSource.class).to(CertificateRepository.class).in(Singleton.class);
    }

    protected void bindPendingStore() {
        bind(CertificateRepository3.class).to(CertificateInstallProcessor.class).in(Singleton.class);
    }

    // The manager is bound as a singleton once, and the remover and pending-installer interfaces
    // link to it, so all three resolve to the same instance.
    protected void bindManagedStorage() {
        bind(ManagedCertificateManager.class).in(Singleton.class);
        bind(CertificateInstaller3.class).to(ManagedCertificateManager.class);
        bind(CertificateRepository4.class).to(ManagedCertificateManager.class);
    }
}
