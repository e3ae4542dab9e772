/*
 * Binds PolicySetting, qualified with ParameterQualifier, to DataRoamingPolicy2 in the
 * configureFeature hook of ConfigurableFeatureModule. An injection point with that qualifier
 * therefore gets the roaming policy. The module id is disable-roaming-feature.
 */
package app.featurecontrol;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import net.quaritor.mobicontrol.featurecontrol.policies.DataRoamingPolicy2;
import policy3.PolicySetting;

@ModuleMarker
@ModuleId(value = "disable-roaming-feature")
public class RoamingFeatureModule extends ConfigurableFeatureModule {

    @Override
    protected void configureFeature() {
        bind(PolicySetting.class).annotatedWith(ParameterQualifier.class).to(DataRoamingPolicy2.class);
    }
}
