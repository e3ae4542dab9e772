/*
 * Feature-control module for Casio devices that fills the PolicyStep set with the default bindings
 * plus USB debugging, SD card, USB OTG, Wi-Fi, Bluetooth and NFC features. It also binds PolicyKey
 * to PolicyKeyImpl and DeviceFeatureManager to a singleton FeatureControlManager. configure runs
 * CommonFeatureModule's configuration first, then adds the manager binding.
 */
package app.featurecontrol;

import static app.policy.Vendor2.CASIO;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingRestriction;
import app.featuredisable.WifiSettingsCasioFeature;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;
import policykey.PolicyKey;
import policykey.PolicyKeyImpl;
import featurecontrol.restrictions.SdCardSettingFeature;
import featurecontrol.restrictions.UsbDebuggingSettingFeature;
import featurecontrol.restrictions.UsbOtgSettingFeature;

@ModuleMarker
@DetectorGroup(CASIO)
@ModuleId(value = "feature-control")
public class CasioFeatureControlModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> bindings) {
        // Defaults are added first; the Casio-specific features below join them in the same set.
        DefaultFeatureBindings.bindDefaults(bindings);

        bindings.addBinding().to(UsbDebuggingSettingFeature.class);
        bindings.addBinding().to(SdCardSettingFeature.class);
        bindings.addBinding().to(UsbOtgSettingFeature.class);
        bindings.addBinding().to(WifiSettingsCasioFeature.class);
        bindings.addBinding().to(BtDiscoverableFeature.class);
        bindings.addBinding().to(BluetoothPairingRestriction.class);
        bindings.addBinding().to(net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature.class);
        bindings.addBinding().to(net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature.class);

        // This is a plain binding placed among the set elements; it does not add to the feature
        // set.
        bind(PolicyKey.class).to(PolicyKeyImpl.class);
        bindings.addBinding().to(Enterprise40DisableNfcFeature.class);

    }

    @Override
    protected void configure() {
        // Keeps everything the base module configures; dropping this call would lose those
        // bindings.
        super.configure();

        bind(DeviceFeatureManager.class).to(FeatureControlManager.class).in(Singleton.class);
    }
}
