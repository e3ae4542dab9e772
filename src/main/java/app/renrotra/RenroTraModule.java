/*
 * Guice bindings for delegated scopes, active for Android Enterprise profile and device modes from
 * Android O onward under the Google detector group. The module registers the apply command, shares
 * one policy instance and binds the applier to the real updater.
 */
package app.renrotra;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("delegate-scope")
@RecipeGroup({
        // These are the managed modes where the real updater is bound.
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
public class RenroTraModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Routes the "RenroTra" apply command to RenroTraCommand.
        getApplyCommandBinder()
                .addBinding(RenroTraCommand.SCOPE_KEY)
                .to(RenroTraCommand.class)
                .in(Singleton.class);

        // One policy instance serves the command and every other injection point.
        bind(RenroTraPolicy.class).in(Singleton.class);

        // UnsupportedRenroTraModule shares this module id and binds the no-op applier
        // instead.
        bind(RenroTraApplier.class).to(RenroTraUpdater.class).in(Singleton.class);
    }
}
