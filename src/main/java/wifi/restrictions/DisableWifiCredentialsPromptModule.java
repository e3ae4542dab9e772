/*
 * Adds WifiCredentialPromptFeature to the policy step set supplied by MultibindingModule. Its
 * annotations declare the two listed managed modes and the Samsung device models, under the
 * disable-wifi-credentials-prompt module id.
 */
package wifi.restrictions;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.MultibindingModule;
import app.featurecontrol.PolicyStep;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-wifi-credentials-prompt")
public class DisableWifiCredentialsPromptModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> policyStepMultibinder) {
        policyStepMultibinder.addBinding().to(WifiCredentialPromptFeature.class);
    }
}
