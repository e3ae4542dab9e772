/*
 * Binds FeatureStateListener to one singleton FeatureHandler under the id feature-handler; another
 * module uses the same id with a different listener.
 */
package app.featurecontrol;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("feature-handler")
public class FeatureHandlerModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(FeatureStateListener.class).to(FeatureHandler.class).in(Singleton.class);
    }
}
