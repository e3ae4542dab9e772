/*
 * Guice module, declared for LOLLIPOP and up, that binds the unqualified ManualBlacklistProcessor
 * to Plus50ManualBlacklistProcessor and the @Polling one to
 * TimerPollingForcedManualBlacklistProcessor, each as a singleton. It shares its module id with
 * PollingManualBlacklistProcessorModule.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("manual-blacklist-processor")
public class Plus50ManualBlacklistProcessorModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ManualBlacklistProcessor.class)
                .to(Plus50ManualBlacklistProcessor.class)
                .in(Singleton.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class)
                .to(TimerPollingForcedManualBlacklistProcessor.class)
                .in(Singleton.class);
    }
}
