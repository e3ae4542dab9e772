/*
 * Guice module for organization-owned managed profiles on Android R and later, built on
 * ManagedProfileModule. After the parent bindings it adds setup wizard and provisioned-observer
 * handlers, an empty package list policy and OompSetupStep as the SetupStep. It also overrides two
 * inherited hooks: one adds a parent-profile account restriction controller, the other swaps the
 * provisioning handler for StartupProvisioningHandler.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.core.ParentProfile;

import account.AccountRestrictionController;
import account.ParentProfileAccountRestrictionController;

import afw.provisioning.EmptyPackageListPolicy;
import afw.provisioning.StartupProvisioningHandler;

import app.kickoff.ProvisionedObserverRegistrar;
import app.kickoff.SetupWizardCompleteHandler;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import provisioning2.OompSetupStep;
import provisioning2.SetupStep;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-core")
public class AfwOrgOwnedProfileModule extends ManagedProfileModule {
    @Override
    void bindAccountModules() {
        // The ParentProfile qualifier gives this binding its own key, separate from any
        // unqualified AccountRestrictionController the parent binds, so both exist side by side.
        super.bindAccountModules();
        bind(AccountRestrictionController.class).annotatedWith(ParentProfile.class).to(ParentProfileAccountRestrictionController.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Parent bindings are installed before the additions below.
        super.configure();
        bind(SetupWizardCompleteHandler.class).in(Singleton.class);
        bindPackageListPolicy();
        bind(ProvisionedObserverRegistrar.class).in(Singleton.class);
        bindSetupStep();
    }

    @Override
    protected void bindProvisioningHandler() {
        bind(StartupProvisioningHandler.class).in(Singleton.class);
    }

    private void bindSetupStep() {
        bind(SetupStep.class).to(OompSetupStep.class).in(Singleton.class);
    }

    /**
     * Protected hook so a subclass can bind a different package list policy.
     */
    protected void bindPackageListPolicy(){
        bind(EmptyPackageListPolicy.class).in(Singleton.class);
    }

}
