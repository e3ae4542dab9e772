/*
 * Guice module for managed modes that binds UnsupportedForegroundServiceFeature in singleton
 * scope, so every injection point shares one instance.
 */
package app.featurecontrol;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import foregroundservice.UnsupportedForegroundServiceFeature;

@ManagedModes
@ModuleId("enable-foreground-service")
public class ForegroundServiceModule3 extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(UnsupportedForegroundServiceFeature.class).in(Singleton.class);
    }
}
