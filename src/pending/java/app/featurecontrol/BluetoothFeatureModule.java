/*
 * Keeps the core feature bindings and then adds four unscoped steps: uninstall prevention, USB
 * debugging, Bluetooth discoverability and Bluetooth pairing. It stays abstract, so only a
 * concrete subclass can be installed.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingRestriction;
import app.restrictions2.PreventUninstallFeature;
import app.restrictions2.UsbDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;

public abstract class BluetoothFeatureModule extends CoreFeatureModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // Calling super first keeps the six features CoreFeatureModule adds; the four below come
        // after them.
        super.addFeatureBindings(binder);

        binder.addBinding().to(PreventUninstallFeature.class);
        binder.addBinding().to(UsbDebuggingFeature.class);
        binder.addBinding().to(BtDiscoverableFeature.class);
        binder.addBinding().to(BluetoothPairingRestriction.class);
    }
}
