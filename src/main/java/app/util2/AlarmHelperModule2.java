/*
 * Guice module that binds FeatureFlag to ExactAlarmChecker. Its annotations give it a module id
 * and a minimum Android API level.
 */
package app.util2;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@ModuleId("alarm-helper")
public final class AlarmHelperModule2 extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope makes each injection of FeatureFlag within one injector get the same
        // ExactAlarmChecker instance.
        bind(FeatureFlag.class).to(ExactAlarmChecker.class).in(Singleton.class);
    }

}
