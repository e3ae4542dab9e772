/*
 * Guice module for the listed device models in managed modes. Time changes go through
 * LegacyTimeSettingsAdapter, and one SystemTimeManager is built from the context passed to the
 * constructor.
 */
package app.timesync;

import android.content.Context;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.time.SystemTimeManager;

@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_111,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@ModuleId("timesync")
public class TimeSyncPlusModule extends BaseTimeSyncModule {

    private final Context context;

    public TimeSyncPlusModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void configureFeatures() {
        // toInstance binds this exact object, so every injection point shares it without needing a
        // scope.
        bind(SystemTimeManager.class).toInstance(new SystemTimeManager(context));
        bind(TimeSyncManager.class).to(LegacyTimeSettingsAdapter.class).in(Singleton.class);
    }
}
