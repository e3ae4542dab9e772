/*
 * Abstract module that extends the CoreFeatureModule feature list with eleven more policy steps.
 * They cover uninstall prevention, Bluetooth, microphone, NFC, LG USB debugging and tethering, GPS
 * state and outgoing SMS. Concrete subclasses supply the module annotations, and none of these
 * bindings sets a scope here.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingRestriction;
import app.restrictions2.GpsStateFeature;
import app.restrictions2.PreventUninstallFeature;
import app.tethering.LgBluetoothTetheringRestriction;
import app.tethering.LgUsbDebuggingRestriction;
import app.tethering.LgUsbTetheringRestriction;
import app.tethering.LgWifiTetheringFeature;
import device.restriction.OutgoingSmsFeature;
import galberia.feature.DisableMicrophoneFeature;
import galberia.feature.DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;

public abstract class ConnectivityFeatureModule extends CoreFeatureModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        // The inherited steps go in first. The set binder collects bindings rather than replacing
        // them, so skipping this call would leave only the eleven steps below.
        super.addFeatureBindings(steps);
        steps.addBinding().to(PreventUninstallFeature.class);
        steps.addBinding().to(BtDiscoverableFeature.class);
        steps.addBinding().to(BluetoothPairingRestriction.class);
        steps.addBinding().to(LgBluetoothTetheringRestriction.class);
        steps.addBinding().to(DisableMicrophoneFeature.class);
        steps.addBinding().to(DisableNfcFeature.class);
        steps.addBinding().to(LgUsbDebuggingRestriction.class);
        steps.addBinding().to(LgUsbTetheringRestriction.class);
        steps.addBinding().to(LgWifiTetheringFeature.class);
        steps.addBinding().to(GpsStateFeature.class);
        steps.addBinding().to(OutgoingSmsFeature.class);
    }
}
