/*
 * Module for Android O and later that adds the Wi-Fi tethering, Bluetooth tethering and
 * all-tethering steps to the feature set. It also makes the Wi-Fi enabler and the Bluetooth
 * disabler singletons, each reachable both by its own class and by its feature interface.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.tethering.AllTetheringPolicy;
import app.tethering.BluetoothTetheringDisabler;
import app.tethering.BluetoothTetheringFeature;
import app.tethering.WifiTetheringEnabler;
import app.tethering.WifiTetheringFeature;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("feature-control-tethering")
public class TetheringFeatureControlModule extends FeatureModuleBase2 {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // These set entries link to the classes that configure binds as singletons, so the set
        // holds the same instances that the feature interfaces resolve to.
        binder.addBinding().to(WifiTetheringEnabler.class);
        binder.addBinding().to(BluetoothTetheringDisabler.class);
        binder.addBinding().to(AllTetheringPolicy.class);
    }

    @Override
    protected void configure() {
        // The base class's configuration runs first, before the bindings below are added.
        super.configure();
        // Any injection point asking for @Named("extraActiveTether") String receives the constant
        // "tetherArray".
        bind(String.class).annotatedWith(Names.named("extraActiveTether")).toInstance("tetherArray");
        bind(WifiTetheringEnabler.class).in(Singleton.class);
        // Linking the feature interface to the singleton binding for WifiTetheringEnabler makes
        // both keys return one shared instance, and the same holds for the Bluetooth pair below.
        bind(WifiTetheringFeature.class).to(WifiTetheringEnabler.class).in(Singleton.class);
        bind(BluetoothTetheringDisabler.class).in(Singleton.class);
        bind(BluetoothTetheringFeature.class).to(BluetoothTetheringDisabler.class).in(Singleton.class);
    }
}
