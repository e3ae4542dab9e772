/*
 * Binds FeatureStateListener to a vendor-specific listener as a singleton, under the same
 * feature-handler id that FeatureHandlerModule uses. It is annotated for one listed model and one
 * vendor detector group.
 */
package app.featurecontrol;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.samsung.SamsungFeatureStateListener;

@RecipeGroup(DeviceModel2.SAMSUNG_ELM)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("feature-handler")
public class SamsungFeatureHandlerModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(FeatureStateListener.class).to(SamsungFeatureStateListener.class).in(Singleton.class);
    }
}
