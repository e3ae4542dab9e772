/*
 * Wires the Android variant of time sync: on top of the shared bindings from BaseTimeSyncModule,
 * it supplies TimeSetter through a provider built from the injected Context and makes
 * ManagedTimeSync the single TimeSyncManager.
 */
package app.timesync;

import android.content.Context;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.time.TimeSetter;
import app.time.TimeSetterProvider;

import com.google.inject.Singleton;

import javax.inject.Inject;

@ModuleId("timesync")
@ModuleMarker
public class AndroidTimeSyncModule extends BaseTimeSyncModule {
    private final Context context;

    @Inject
    public AndroidTimeSyncModule(Context host) {
        this.context = host;
    }

    @Override
    protected void configureFeatures() {
        bind(TimeSetter.class).toProvider(new TimeSetterProvider(this.context));
        bind(TimeSyncManager.class).to(ManagedTimeSync.class).in(Singleton.class);
    }
}
