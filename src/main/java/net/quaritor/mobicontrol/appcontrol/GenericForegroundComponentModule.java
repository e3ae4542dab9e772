/*
 * Binds ForegroundComponent to GenericForegroundComponent as a singleton, so every injection point
 * shares one instance and, with it, the foreground-activity cache.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("foreground-activities")
public class GenericForegroundComponentModule extends BaseBindingsModule {
    @Override
    protected final void configure() {
        bind(ForegroundComponent.class).to(GenericForegroundComponent.class).in(Singleton.class);
    }
}
