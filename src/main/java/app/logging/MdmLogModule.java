/*
 * Guice bindings for a recipe group of five device models. The MdmLog apply command goes to
 * MdmLogReporter, the retrieve_mdm_log script command to RetrieveMdmLogCommand, and the LogBinding
 * Feature to MdmLogManager. LogSettingsApplier is bound as a singleton.
 */
package app.logging;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.feature.Feature;
import app.policy.DeviceModel2;

@ContextMarker
@RecipeGroup({
    DeviceModel2.SAMSUNG_MDM4,
    DeviceModel2.SAMSUNG_MDM401,
    DeviceModel2.SAMSUNG_MDM5,
    DeviceModel2.SAMSUNG_MDM55,
    DeviceModel2.SAMSUNG_MDM57
})
@ModuleId("mdm-log")
public class MdmLogModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getApplyCommandBinder()
            .addBinding("MdmLog")
            .to(MdmLogReporter.class);

        getScriptCommandBinder()
            .addBinding(RetrieveMdmLogCommand.RETRIEVE_COMMAND)
            .to(RetrieveMdmLogCommand.class);

        bind(Feature.class).annotatedWith(LogBinding.class)
            .to(MdmLogManager.class);

        bind(LogSettingsApplier.class).in(Singleton.class);

        bind(MdmLogSettingsProvider.class);
    }
}
