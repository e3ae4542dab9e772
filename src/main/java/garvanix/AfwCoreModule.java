/*
 * Guice module for devices in the AFW managed device recipe group, built on CoreModule. Its
 * configure first installs every base binding, then adds post-provisioning, account provisioning,
 * MDM detection, a script command, a provisioning complete handler and device restrictions. It
 * also overrides the catalog store hook, so AppCatalogSync resolves to PostInstallLauncher instead
 * of itself.
 */
package garvanix;

import afw.provisioning.AfwAccountCleanup;
import afw.provisioning.AccountProvisioner;
import afw.provisioning.DeviceRestrictionsApplier;
import afw.provisioning.ProvisioningCompleteHandler;

import account.AfwManagedDevicePostProvisioningManager;

import app.catalog.AppCatalogSync;
import app.catalog.PostInstallLauncher;
import commands.EnableElmDetectionCommand;
import app.galmerio.KnoxApiLevelDetector;
import app.galmerio.MdmResolver;
import app.galmerio.MdmStartupHandler;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-core")
public class AfwCoreModule extends CoreModule {

    @Override
    protected void configure() {
        // Must come first, because CoreModule.configure calls bindNnStores, and the override below
        // takes effect during that call rather than after it.
        super.configure();

        bind(AfwManagedDevicePostProvisioningManager.class).in(Singleton.class);
        bindAccountProvisioner();
        // MdmResolver requests are served by KnoxApiLevelDetector, with no scope set here, so each
        // injection gets a new detector unless that class declares a scope.
        bind(MdmResolver.class).to(KnoxApiLevelDetector.class);

        bind(MdmStartupHandler.class).in(Singleton.class);
        // Registers EnableElmDetectionCommand under the script command name enable_elm_detection
        // in the command binder supplied by the parent module, as one shared instance.
        getScriptCommandBinder().addBinding("enable_elm_detection").to(EnableElmDetectionCommand.class).in(Singleton.class);
        bindProvisioningCompleteHandler();
        bindDeviceRestrictions();
    }

    @Override
    protected void bindNnStores() {
        bind(AppCatalogSync.class).to(PostInstallLauncher.class).in(Singleton.class);
    }

    /**
     * Protected hook so a subclass can pick another AccountProvisioner; here the AfwAccountCleanup
     * class fills that role.
     */
    protected void bindAccountProvisioner() {
        bind(AccountProvisioner.class).to(AfwAccountCleanup.class).in(Singleton.class);
    }

    private void bindProvisioningCompleteHandler() {
        bind(ProvisioningCompleteHandler.class).in(Singleton.class);
    }

    protected void bindDeviceRestrictions(){
        bind(DeviceRestrictionsApplier.class).in(Singleton.class);
    }
}
