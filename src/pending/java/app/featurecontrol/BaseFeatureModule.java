package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.restrictions2.UsbDebuggingFeature;
import featurecontrol.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise40DisableSdCardAccessFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;
import app.bluetooth.pairing.BluetoothPairingRestriction;

public abstract class BaseFeatureModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        DefaultFeatureBindings.bindDefaults(binder);
        bindFeatureStorage();
        binder.addBinding().to(Enterprise40DisableSdCardAccessFeature.class);
        addPolicyFeatures(binder);
        binder.addBinding().to(BtDiscoverableFeature.class);
        binder.addBinding().to(BluetoothPairingRestriction.class);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
        binder.addBinding().to(DisableWifiChangesFeature.class);

        addExtraFeatures(binder);
    }

    protected void bindFeatureStorage() {
        bind(DeviceFeatureManager.class).to(FeatureControlManager.class).in(Singleton.class);
    }

    /**
     * Hook: an override that skips super.addExtraFeatures drops DisableRemoveAgentFeature from the
     * set.
     */
    protected void addExtraFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(DisableRemoveAgentFeature.class);
    }

    /**
     * Hook: an override that skips super drops UsbDebuggingFeature from the set.
     */
    protected void addPolicyFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(UsbDebuggingFeature.class);
    }
}
