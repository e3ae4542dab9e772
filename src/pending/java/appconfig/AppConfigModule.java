package appconfig;

import javax.inject.Singleton;

import policy.DeviceModel;
import policy.Vendor;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({
        DeviceModel.AFW_MANAGED_PROFILE,
        DeviceModel.AFW_MANAGED_DEVICE,
        DeviceModel.AFW_COPE_MANAGED_PROFILE,
        DeviceModel.AFW_COPE_MANAGED_DEVICE,
        DeviceModel.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = 21)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("app-config")
public class AppConfigModule extends BaseBindingsModule {

    // Overridable so variants can bind a different observer. The default routes entries to one
    // AppConfigManager instance.
    protected void bindAppConfigSink() {
        bind(AppConfigObserver.class).to(AppConfigManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(AppConfigParser.class).in(Singleton.class);
        bindAppConfigSink();
    }
}
