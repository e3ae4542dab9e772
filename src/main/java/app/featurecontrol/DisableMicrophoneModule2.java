/*
 * Contributes MicrophonePolicyHandler as a PolicyStep through the addBindings hook of
 * MultibindingModule, for the listed recipe models in the two managed-device modes.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import devicepolicy3.MicrophonePolicyHandler;

@ModuleId("disable-microphone")
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
public class DisableMicrophoneModule2 extends MultibindingModule {
    @Override
    protected void addBindings(Multibinder<PolicyStep> binder) {
        // No scope is given, so Guice applies whatever scope MicrophonePolicyHandler itself
        // declares, if any.
        binder.addBinding().to(MicrophonePolicyHandler.class);
    }
}
