/*
 * Binds the app-config parser and the observer that receives app configuration changes, both as
 * singletons. The annotations declare five managed device models, a minimum API level of LOLLIPOP
 * and the Vendor2.GOOGLE detector group. bindAppConfigSink is the overridable step, so a subclass
 * can route AppConfigObserver elsewhere while keeping the parser binding.
 */
package appconfig;

import android.os.Build;

import javax.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-config")
public class AppConfigModule extends BaseBindingsModule {

    protected void bindAppConfigSink() {
        bind(AppConfigObserver.class).to(AppConfigManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(AppConfigParser.class).in(Singleton.class);
        bindAppConfigSink();
    }
}
