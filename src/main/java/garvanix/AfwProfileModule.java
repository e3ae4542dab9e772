/*
 * Guice module for managed work profiles on Lollipop and later. On top of the CoreModule bindings
 * it makes ManagedPlayAccountProvisioner the AccountProvisioner and then calls the provisioning
 * handler hook, which subclasses override.
 */
package garvanix;

import android.os.Build;

import afw.provisioning.AccountProvisioner;
import afw.provisioning.ManagedPlayAccountProvisioner;
import afw.provisioning.ProvisioningCompleteHandler;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-core")
public class AfwProfileModule extends CoreModule {
    @Override
    protected void configure() {
        super.configure();
        // A single shared ManagedPlayAccountProvisioner serves every AccountProvisioner request in
        // this injector.
        bind(AccountProvisioner.class).to(ManagedPlayAccountProvisioner.class).in(Singleton.class);
        bindProvisioningHandler();
    }

    /**
     * Hook. An override replaces this ProvisioningCompleteHandler binding.
     */
    protected void bindProvisioningHandler() {
        bind(ProvisioningCompleteHandler.class).in(Singleton.class);
    }



}
