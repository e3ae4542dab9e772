/*
 * Adds six unscoped PolicySteps to the feature set: SD card, cellular data, tethering, admin
 * removal, Wi-Fi and Bluetooth. It stays abstract over CommonFeatureModule.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.featuredisable.AdminRemovableFeature;
import app.restrictions2.AllTetheringFeature2;
import app.bluetooth.pairing.LgBluetoothToggle;
import wifi.restrictions.LgWifiFeature;
import featurecontrol.restrictions.LgSdCardFeature;
import featurecontrol.vendor.LgCellularDataFeature;

public abstract class CoreFeatureModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // This override does not call super.addFeatureBindings, so any version of this method in
        // CommonFeatureModule is replaced, not extended.
        binder.addBinding().to(LgSdCardFeature.class);
        binder.addBinding().to(LgCellularDataFeature.class);
        binder.addBinding().to(AllTetheringFeature2.class);
        binder.addBinding().to(AdminRemovableFeature.class);
        binder.addBinding().to(LgWifiFeature.class);
        binder.addBinding().to(LgBluetoothToggle.class);
    }
}
