/*
 * Binds SettingsAccessor to a singleton FeatureControlPolicy, so every SettingsAccessor injection
 * in the injector shares one policy instance.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("feature-control")
public class FeatureControlModule6 extends AbstractModule {
    @Override
    protected void configure() {
        bind(SettingsAccessor.class).to(FeatureControlPolicy.class).in(Singleton.class);
    }
}
