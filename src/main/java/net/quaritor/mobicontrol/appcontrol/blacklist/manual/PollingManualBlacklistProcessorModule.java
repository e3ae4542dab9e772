/*
 * Guice module that routes both the unqualified and the @Polling ManualBlacklistProcessor to
 * TimerPollingManualBlacklistProcessor.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("manual-blacklist-processor")
public class PollingManualBlacklistProcessorModule extends AbstractModule {
    @Override
    protected void configure() {

        // Binding the concrete class as a singleton makes both interface bindings resolve to one
        // shared instance instead of two.
        bind(TimerPollingManualBlacklistProcessor.class).in(Singleton.class);

        bind(ManualBlacklistProcessor.class)
                .to(TimerPollingManualBlacklistProcessor.class)
                .in(Singleton.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class)
                .to(TimerPollingManualBlacklistProcessor.class)
                .in(Singleton.class);
    }
}
