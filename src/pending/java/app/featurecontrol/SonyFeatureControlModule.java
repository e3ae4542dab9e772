/*
 * Feature control for the SONY_MDM2 recipe group on Sony-detected devices at version 16 or later.
 * addFeatureBindings binds DeviceFeatureManager to FeatureControlManager as a singleton and adds a
 * fixed list of steps to the policy step set. It then calls addSonyExtras, which by default adds
 * DisableRemoveAgentFeature, so a subclass can replace only that trailing step.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothPairingRestriction;
import app.bluetooth.pairing.SonyBluetoothToggle;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.NotificationPanelFeature;
import app.tethering.SonyTetheringFeature;
import featurecontrol.DisableRemoveAgentFeature;
import featurecontrol.restrictions.SonySdCardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.DisableWifiProfilesFeature;
import wifi.restrictions.SonyDisableWifiFeature;

@RecipeGroup(DeviceModel2.SONY_MDM2)
@VersionRange(min = 16)
@DetectorGroup(Vendor2.SONY)
@ModuleId("feature-control")
public class SonyFeatureControlModule extends CommonFeatureModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> featuresBinder) {

        // Singleton scope means every class in this injector that asks for DeviceFeatureManager
        // shares one FeatureControlManager instance.
        bind(DeviceFeatureManager.class).to(FeatureControlManager.class).in(Singleton.class);

        // These first five element bindings carry no scope here, while the four after them are
        // singleton-scoped.
        featuresBinder.addBinding().to(NotificationPanelFeature.class);
        featuresBinder.addBinding().to(BtDiscoverableFeature.class);
        featuresBinder.addBinding().to(BluetoothPairingRestriction.class);
        featuresBinder.addBinding().to(DisableWifiProfilesFeature.class);
        featuresBinder.addBinding().to(DisableWifiChangesFeature.class);
        featuresBinder.addBinding().to(SonyBluetoothToggle.class).in(Singleton.class);
        featuresBinder.addBinding().to(SonyDisableWifiFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(SonyTetheringFeature.class).in(Singleton.class);
        featuresBinder.addBinding().to(SonySdCardFeature.class).in(Singleton.class);

        // Called last, so any extra steps follow the fixed list in set order.
        addSonyExtras(featuresBinder);
    }

    /**
     * Hook for subclasses. An override without super removes DisableRemoveAgentFeature from the
     * set.
     */
    protected void addSonyExtras(final Multibinder<PolicyStep> featuresBinder) {

        featuresBinder.addBinding().to(DisableRemoveAgentFeature.class);
    }
}
