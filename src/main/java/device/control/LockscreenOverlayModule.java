/*
 * Guice module for the listed Samsung MDM recipe levels that maps the LockscreenOverlay apply
 * command. Under the LockscreenBinding qualifier it binds Feature to
 * LockscreenOverlayConfigurator, and it registers LockscreenSettings.
 */
package device.control;

import app.feature.Feature;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("lockscreen-overlay")
public class LockscreenOverlayModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("LockscreenOverlay").to(LockscreenOverlayCommand.class);
        // The qualifier keeps this Feature binding apart from other Feature bindings.
        bind(Feature.class).annotatedWith(LockscreenBinding.class).to(LockscreenOverlayConfigurator.class);
        bind(LockscreenSettings.class);
    }
}
