/*
 * Binds StrictModeManager as a singleton for N and later, so a single instance holds the
 * pre-startup subscription.
 */
package net.quaritor.mobicontrol.core;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("strict-mode")
public class StrictModeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(StrictModeManager.class).in(Singleton.class);
    }
}
