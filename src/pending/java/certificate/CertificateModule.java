package certificate;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;

/**
 * Applies only to these managed profile and device models, from minimum version 29, on Google or
 * Companion detectors.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
        DeviceModel2.COMPANION_MANAGED_PROFILE,
        DeviceModel2.COMPANION_COPE_MANAGED_PROFILE })
@VersionRange(min = 29)
@DetectorGroup({ Vendor2.GOOGLE, Vendor2.COMPANION })
@ModuleId("certificate")
public class CertificateModule extends AfwCertificateModule {

  @Override
  protected void bindCertificateRepository() {
    // A single Android10CertInstaller serves every injection point, so no install ever waits for
    // user action.
    bind(CertificateRepository3.class).to(Android10CertInstaller.class).in(Singleton.class);
  }

    /**
     * Certificate bindings for managed-profile and managed-device modes on devices detected as this
     * vendor.
     */
    @ModuleId("certificate")
    @RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
    @DetectorGroup({Vendor2.GOOGLE})
    public static class ActionLaunch extends ActionLaunchModule {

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
}
