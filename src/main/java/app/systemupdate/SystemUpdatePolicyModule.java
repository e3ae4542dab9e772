/*
 * Guice module for fully managed devices from Android M on. It binds the base parser and the
 * DevicePolicyManager-backed store as singletons, and registers SystemUpdatePolicyCommand as the
 * SystemUpdatePolicy apply command.
 */
package app.systemupdate;

import android.os.Build;

import com.google.inject.Singleton;

import app.script.CommandProvider;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("system-update-policy")
public class SystemUpdatePolicyModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bindDependencies();

        getApplyCommandBinder().addBinding("SystemUpdatePolicy")
                .toProvider(CommandProvider.of(SystemUpdatePolicyCommand.class))
                .in(Singleton.class);
    }

    /**
     * Both bindings live in one overridable method, so a subclass can swap parser and store
     * together while inheriting configure.
     */
    protected void bindDependencies() {
        bind(SystemUpdatePolicyParser.class)
                .to(SystemUpdatePolicyFactory.class)
                .in(Singleton.class);

        bind(SystemUpdatePolicyStore.class)
                .to(DevicePolicySystemUpdateStore.class)
                .in(Singleton.class);
    }
}
