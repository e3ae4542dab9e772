/*
 * Wires certificate handling for the two listed Samsung MDM device models. It binds the syncer,
 * the pending store, the Samsung vendor manager, the installer service, the repository and the
 * security-policy certificate source as singletons. It registers the certimport and certdelete
 * script commands and routes INSTALL_CERTIFICATE pending actions to
 * CertificatePendingActionService.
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

@RecipeGroup ({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@DetectorGroup (Vendor2.SAMSUNG)
@ModuleId ("certificate")
public class SamsungCertificateModule2 extends ActionLaunchModule {

  @Override
  protected void configure () {
    // These untargeted singleton bindings give one CertificateSyncer and one PendingCertStore to
    // everything that injects them.
    bind (CertificateSyncer.class).in (Singleton.class);
    bind (PendingCertStore.class).in (Singleton.class);
    bind (VendorCertificateManager.class).to (SamsungCertificateManager.class).in (Singleton.class);
    bind (CertificateInstaller3.class).to (CertificateInstallerService.class).in (Singleton.class);
    bind (CertificateRepository3.class).to (AbstractCertificateProcessor.class).in (Singleton.class);
    bind (CertificateSource.class).to (SecurityPolicyCertificateSource.class).in (Singleton.class);

    getScriptCommandBinder ().addBinding ("certimport").to (CertImportCommand.class).in (Singleton.class);
    getScriptCommandBinder ().addBinding (DeleteCertificateCommand.COMMAND_NAME).to (DeleteCertificateCommand.class).in (Singleton.class);
    // This worker binding has no scope, so Guice may build a new CertificatePendingActionService
    // for each injection.
    getPendingActionWorkerBinder ().addBinding (PendingActionType.INSTALL_CERTIFICATE).to (CertificatePendingActionService.class);
  }
}
