/*
 * Registers airplane-mode support with Guice on KitKat and later: a setter implementation, a
 * script command and one policy step in the feature set.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import connectivity.AirplaneModeCommand;
import featurecontrol.AirplaneModeSetter;
import featurecontrol.ConnectivityAirplaneModeSetter;
import featurecontrol.DisableAirplaneModeFeature;

@ModuleId("airplane")
@VersionRange(min = Build.VERSION_CODES.KITKAT)
@ModuleMarker
public class AirplaneModeModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(AirplaneModeSetter.class).to(ConnectivityAirplaneModeSetter.class);
        // The script command name "airplanemode" resolves to one shared AirplaneModeCommand
        // instance.
        getScriptCommandBinder().addBinding("airplanemode").to(AirplaneModeCommand.class).in(Singleton.class);
        // Adds DisableAirplaneModeFeature to the set of PolicyStep qualified by FeatureSetBinding;
        // Guice multibinding merges this entry with any others added to the same qualified set.
        Multibinder
                .newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(DisableAirplaneModeFeature.class);
    }
}
