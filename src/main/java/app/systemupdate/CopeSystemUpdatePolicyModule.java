/*
 * Guice module that wires the system update policy feature for COPE managed profiles from Android
 * O on. It binds the parser to SystemUpdatePolicyFactory and the store to
 * ManagedSystemUpdatePolicyStore as singletons. It then registers SystemUpdatePolicyCommand as the
 * apply command named SystemUpdatePolicy.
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

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("system-update-policy")
public class CopeSystemUpdatePolicyModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Parser and store bindings sit in separate overridable methods, so a subclass can replace
        // either one and still inherit the command registration.
        bindParser();
        bindStore();

        getApplyCommandBinder().addBinding("SystemUpdatePolicy")
                .toProvider(CommandProvider.of(SystemUpdatePolicyCommand.class))
                .in(Singleton.class);
    }

    protected void bindParser() {
        bind(SystemUpdatePolicyParser.class)
                .to(SystemUpdatePolicyFactory.class)
                .in(Singleton.class);
    }

    protected void bindStore() {
        bind(SystemUpdatePolicyStore.class)
                .to(ManagedSystemUpdatePolicyStore.class)
                .in(Singleton.class);
    }
}
