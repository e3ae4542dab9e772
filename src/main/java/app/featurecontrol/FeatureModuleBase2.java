/*
 * Base Guice module that always puts UsbTetheringPolicy into the FeatureSetBinding-qualified
 * PolicyStep set, lets subclasses add their own steps, and wires the tethering helpers. Three
 * TetheringStateListener implementations are told apart only by qualifier, so each injection point
 * must name the USB, tether-state or Wi-Fi qualifier. Bluetooth tethering control is bound to
 * BluetoothPanProxy.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.tethering.BluetoothTetheringController;
import app.tethering.BluetoothPanProxy;
import app.tethering.TetherStateBroadcastReceiver;
import app.tethering.TetherStateQualifier;
import app.tethering.TetheringStateListener;
import app.tethering.UsbTetheringBroadcastReceiver;
import app.tethering.UsbTetheringPolicy;
import app.tethering.UsbTetheringQualifier;
import app.tethering.WifiTetheringBroadcastReceiver;
import app.tethering.WifiTetheringQualifier;

abstract class FeatureModuleBase2 extends AbstractModule {
    protected abstract void addFeatureBindings(Multibinder<PolicyStep> steps);

    @Override
    protected void configure() {
        Multibinder<PolicyStep> steps = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        steps.addBinding().to(UsbTetheringPolicy.class);
        addFeatureBindings(steps);
        // The set entry links to this binding, so this singleton scope makes the policy step the
        // same instance as any direct UsbTetheringPolicy injection.
        bind(UsbTetheringPolicy.class).in(Singleton.class);
        bind(TetheringStateListener.class)
                .annotatedWith(UsbTetheringQualifier.class)
                .to(UsbTetheringBroadcastReceiver.class);
        bind(TetheringStateListener.class)
                .annotatedWith(TetherStateQualifier.class)
                .to(TetherStateBroadcastReceiver.class);
        bind(TetheringStateListener.class)
                .annotatedWith(WifiTetheringQualifier.class)
                .to(WifiTetheringBroadcastReceiver.class);
        bind(BluetoothTetheringController.class).to(BluetoothPanProxy.class);
    }
}
