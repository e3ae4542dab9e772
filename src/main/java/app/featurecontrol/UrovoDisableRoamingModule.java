/*
 * Binds the PolicySetting qualified by ParameterQualifier to SlotDataRoamingPolicy through the
 * configureFeature hook of ConfigurableFeatureModule, for Urovo devices under the
 * disable-roaming-feature module id.
 */
package app.featurecontrol;

import static app.policy.Vendor2.UROVO;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.policies.SlotDataRoamingPolicy;
import policy3.PolicySetting;

@ModuleMarker
@DetectorGroup(UROVO)
@ModuleId("disable-roaming-feature")
public class UrovoDisableRoamingModule extends ConfigurableFeatureModule {
    @Override
    protected void configureFeature() {
        // The ParameterQualifier keeps this PolicySetting apart from any unqualified PolicySetting
        // binding.
        bind(PolicySetting.class).annotatedWith(ParameterQualifier.class).to(SlotDataRoamingPolicy.class);
    }
}
