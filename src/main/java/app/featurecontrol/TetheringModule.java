/*
 * Contributes the Wi-Fi and Bluetooth tethering restorers and AllTetheringPolicy as policy steps.
 * It also binds the extra name "tetherArray". Each restorer is a singleton that also serves its
 * feature interface, so the policy set and the feature injection points share one restorer per
 * kind.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.tethering.AllTetheringPolicy;
import app.tethering.BluetoothTetheringFeature;
import app.tethering.BluetoothTetheringRestorer;
import app.tethering.WifiTetheringFeature;
import app.tethering.WifiTetheringRestorer;

@ModuleMarker
@ModuleId("feature-control-tethering")
public class TetheringModule extends FeatureModuleBase2 {
    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // Added by class, so each set entry follows the restorer's own Singleton binding from
        // configure. Removing those bindings would make the set hold separate instances.
        binder.addBinding().to(WifiTetheringRestorer.class);
        binder.addBinding().to(BluetoothTetheringRestorer.class);
        binder.addBinding().to(AllTetheringPolicy.class);
    }

    @Override
    protected void configure() {
        super.configure();
        // The extra name "tetherArray" is injected under the name extraActiveTether.
        bind(String.class).annotatedWith(Names.named("extraActiveTether")).toInstance("tetherArray");

        bind(WifiTetheringRestorer.class).in(Singleton.class);
        // The interface links to the restorer's singleton binding, so WifiTetheringFeature and
        // WifiTetheringRestorer resolve to one object.
        bind(WifiTetheringFeature.class).to(WifiTetheringRestorer.class).in(Singleton.class);

        bind(BluetoothTetheringRestorer.class).in(Singleton.class);
        bind(BluetoothTetheringFeature.class).to(BluetoothTetheringRestorer.class).in(Singleton.class);
    }
}
