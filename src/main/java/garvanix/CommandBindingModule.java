/*
 * Replaces the AfwCoreModule hook bindings with COPE classes. ManagedAccountManagerFactory goes
 * through AccountManagerSelector, ResetEnterpriseAccountService goes through
 * CopeGoogleAccountManager and AccountProvisioner goes through CopeAccountSetup, each as a
 * singleton. The module also adds one script command.
 */
package garvanix;

import com.google.inject.Singleton;

import afw.amapi.AfwProvisioningLauncher;
import afw.provisioning.AccountManagerSelector;
import afw.provisioning.AccountProvisioner;
import afw.provisioning.CopeAccountSetup;
import afw.provisioning.CopeGoogleAccountManager;
import afw.provisioning.ManagedAccountManagerFactory;
import afw.provisioning.ProfileAccountDelegate;
import afw.provisioning.ResetEnterpriseAccountService;

/**
 * Overrides the AfwCoreModule binding hooks with the COPE account setup classes.
 */
public abstract class CommandBindingModule extends AfwCoreModule {

    @Override
    void bindSyncModules() {
        // The interface is linked to the selector and the selector is scoped on its own line, so
        // every injection of the factory shares one selector.
        bind(ManagedAccountManagerFactory.class).to(AccountManagerSelector.class);
        bind(AccountManagerSelector.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The parent's bindings are registered first, and then this class's own additions follow.
        super.configure();
        // Maps the script command key inflate_comp to a singleton AfwProvisioningLauncher.
        getScriptCommandBinder().addBinding("inflate_comp").to(AfwProvisioningLauncher.class).in(Singleton.class);
        bind(ProfileAccountDelegate.class).in(Singleton.class);
    }

    @Override
    void bindAdminModules() {
        bind(ResetEnterpriseAccountService.class).to(CopeGoogleAccountManager.class);
        bind(CopeGoogleAccountManager.class).in(Singleton.class);
    }

    @Override
    protected void bindAccountProvisioner() {
        bind(AccountProvisioner.class).to(CopeAccountSetup.class).in(Singleton.class);
    }
}
