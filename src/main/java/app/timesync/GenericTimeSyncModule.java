/*
 * Fallback bindings for generic mode: TimeSyncManager resolves to NullTimeSettings, so every
 * setter reports failure, and UnsupportedTimeSync, whose apply and wipe throw, is bound as a
 * singleton.
 */
package app.timesync;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import javax.inject.Singleton;

@ModuleId("timesync")
@ManagedModes
public class GenericTimeSyncModule extends BaseBindingsModule {
    @Override
    protected void configure() {

        bind(TimeSyncService.class).in(Singleton.class);
        bind(UnsupportedTimeSync.class).in(Singleton.class);
        bind(TimeSyncManager.class).to(NullTimeSettings.class).in(Singleton.class);
    }
}
