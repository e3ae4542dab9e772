/*
 * Guice module that adds RequireBluetoothPassword to the PolicyStep multibinding, next to whatever
 * other modules add. The annotations name five Samsung device models, the Samsung vendor and the
 * id "bluetooth-require-password". Its single binding contributes exactly one policy step.
 */
package app.bluetooth.pairing;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.MultibindingModule;
import app.featurecontrol.PolicyStep;
import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("bluetooth-require-password")
public class RequireBluetoothPasswordModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> multibinder) {
        multibinder.addBinding().to(RequireBluetoothPassword.class);
    }
}
