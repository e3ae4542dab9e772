/*
 * Feature-control module for two recipe constants and two vendor detectors. Through the
 * addFeatureBindings hook it binds DeviceFeatureManager to a singleton FeatureControlManager. It
 * also adds a long list of restriction features, none of them scoped, to the qualified PolicyStep
 * set. These cover wifi, bluetooth, location, USB, tethering, storage, reset, roaming, messaging
 * and more.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.PreventUninstallFeature;
import app.bluetooth.pairing.BluetoothPairingRestriction;
import app.galmerio.GalmerioFeature;
import devicepolicy3.RoamingPushPolicyHandler;

/**
 * One module covers both Galmerio recipes and both Galmerio vendor detectors.
 */
@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("feature-control")
public class GalmerioFeatureModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureSetBinder) {
        // Singleton, so every user of DeviceFeatureManager in this injector shares one
        // FeatureControlManager.
        bind(DeviceFeatureManager.class).to(FeatureControlManager.class).in(Singleton.class);
        // Set entries carry no scope, so each time the set is provided Guice creates new instances
        // of every class listed here.
        featureSetBinder.addBinding().to(GalmerioFeature.class);

        // Multibinder keeps binding order as the set's iteration order, so moving a line here
        // changes the order in which consumers of the set see these features.
        featureSetBinder.addBinding().to(PreventUninstallFeature.class);
        featureSetBinder.addBinding().to(RoamingPushPolicyHandler.class);
        featureSetBinder.addBinding().to(DisableWifiProfilesFeature.class);
        featureSetBinder.addBinding().to(BtDiscoverableFeature.class);
        // BluetoothPairingRestriction, not the PairingRestriction that BluetoothPairingModule
        // adds.
        featureSetBinder.addBinding().to(BluetoothPairingRestriction.class);
        featureSetBinder.addBinding().to(DisableWifiConnectOpenFeature.class);
        featureSetBinder.addBinding().to(DisableWifiTetheringFeature.class);
        featureSetBinder.addBinding().to(WifiChangesFeature.class);
        featureSetBinder.addBinding().to(DisableWifiFeature.class);
        featureSetBinder.addBinding().to(DisableWifiAutoReconnectPolicy.class);
        featureSetBinder.addBinding().to(DisableMicrophoneFeature.class);
        featureSetBinder.addBinding().to(ClipboardRestriction.class);
        featureSetBinder.addBinding().to(MassStorageRestriction.class);
        featureSetBinder.addBinding().to(UsbDebuggingRestriction.class);
        featureSetBinder.addBinding().to(UsbTetheringDisableFeature.class);
        featureSetBinder.addBinding().to(DisableNfcFeature.class);
        featureSetBinder.addBinding().to(DisableAllTetheringFeature.class);
        // The class that passes the "DisableMessaging" key and 4 to FeatureRestriction.
        featureSetBinder.addBinding().to(DisableMessagingFeature.class);
        featureSetBinder.addBinding().to(BlockOsUpgradeFeature.class);
        // FactoryResetFeature, not DisableFactoryResetFeature or its nested FactoryResetService.
        featureSetBinder.addBinding().to(FactoryResetFeature.class);
        featureSetBinder.addBinding().to(DisableSimCardLockResetFeature.class);
        featureSetBinder.addBinding().to(DateTimeChangeRestriction.class);
        featureSetBinder.addBinding().to(DisableRemoteWipePolicy.class);
        // RalriLinPolicy, a different class from the RalriLinFeature that RalriLinModule adds
        // under "persist-gps".
        featureSetBinder.addBinding().to(RalriLinPolicy.class);
        featureSetBinder.addBinding().to(PersistNetworkFeature.class);
        featureSetBinder.addBinding().to(DisableRemoveAgentFeature.class);
        featureSetBinder.addBinding().to(CellularDataRestriction.class);
        featureSetBinder.addBinding().to(RoamingVoiceRestriction.class);
        featureSetBinder.addBinding().to(DisableBluetoothFeature.class);
        featureSetBinder.addBinding().to(BluetoothDiscoverableRestriction.class);
        // BluetoothDataTransferPolicy, not the DataTransferRestriction that
        // BluetoothDataTransferModule adds.
        featureSetBinder.addBinding().to(BluetoothDataTransferPolicy.class);
        featureSetBinder.addBinding().to(DisableBtTetheringFeature.class);
        featureSetBinder.addBinding().to(DisableBrowserFeature.class);
        featureSetBinder.addBinding().to(DisableSdCardFeature.class);
        featureSetBinder.addBinding().to(PersistEncryptionFeature.class);
        featureSetBinder.addBinding().to(VpnDisableFeature.class);
        featureSetBinder.addBinding().to(DhcpDisableFeature.class);
        featureSetBinder.addBinding().to(PersistDhcpFeature.class);
        featureSetBinder.addBinding().to(DisableLocationNetworkFeature.class);
        featureSetBinder.addBinding().to(DisableLocationPassiveFeature.class);
        // The class that passes the "DisableLocationSetup" key and 32 to LocationRestriction.
        featureSetBinder.addBinding().to(DisableLocationSetupFeature.class);
        featureSetBinder.addBinding().to(DisableLocationGpsFeature.class);
    }
}
