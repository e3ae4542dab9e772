package net.quaritor.mobicontrol.core;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = 24)
@ModuleId("strict-mode")
public class StrictModeModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton, so the pre-startup message reaches one shared manager.
        bind(StrictModeManager.class).in(Singleton.class);
    }
}
