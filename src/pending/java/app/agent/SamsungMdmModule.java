package app.agent;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.Vendor2;
import app.policy.DeviceModel2;

/**
 * Applies to the listed Samsung MDM models under the Samsung detector.
 */
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("agent")
public class SamsungMdmModule extends BaseAgentModule {

    @Override
    protected void configure() {
        super.configure();
        // Adds a singleton binding of AgentVersion to LabeledVersionProvider after the base
        // module's bindings.
        bind(AgentVersion.class).toProvider(LabeledVersionProvider.class).in(Singleton.class);
    }
}
