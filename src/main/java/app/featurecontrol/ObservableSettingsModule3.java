/*
 * Binds the unqualified SettingsStore to SettingsFeatureController. StayAwakeModule carries the
 * same module id and binds that same key to GlobalSettingsManager instead.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureController;

/**
 * Configures an observable settings store.
 */
@ModuleMarker
@ModuleId("observable-settings-manager")
public final class ObservableSettingsModule3 extends AbstractModule {
    @Override
    protected void configure() {
        bind(SettingsStore.class).to(SettingsFeatureController.class);
    }
}
