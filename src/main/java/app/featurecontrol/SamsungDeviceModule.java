/*
 * Module for the listed managed modes and device models that adds SVoiceFeature to the PolicyStep
 * set and binds VoiceDialerFeature2 to SVoiceFeature. As a result, both lookups resolve to
 * SVoiceFeature, under the disable-voice-dialer id also used by DisableVoiceDialerModule.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.restrictions2.SVoiceFeature;
import app.restrictions2.VoiceDialerFeature2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-voice-dialer")
public class SamsungDeviceModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(SVoiceFeature.class);

        bind(VoiceDialerFeature2.class).to(SVoiceFeature.class);
    }
}
