/*
 * Adds BluetoothOutgoingCallsFeature, unscoped, to the shared qualified feature set for seven
 * recipe constants from API level 21 on; @ManagedModes is given with no values.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BluetoothOutgoingCallsFeature;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_112,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = 21)
@ModuleId("disable-bluetooth-outgoing-calls")
public class BluetoothOutgoingCallsModule extends BaseBindingsModule {
    // Overrides configure without calling super, so BaseBindingsModule's own configure does not
    // run; newSetBinder with the same type and qualifier joins the set that other modules fill.
    @Override
    protected void configure() {
        Multibinder<PolicyStep> featureSet = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureSet.addBinding().to(BluetoothOutgoingCallsFeature.class);
    }
}
