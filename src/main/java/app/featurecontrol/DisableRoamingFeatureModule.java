/*
 * Module chosen by its detector-group annotation. Through ConfigurableFeatureModule's
 * configureFeature hook, it binds the PolicySetting qualified by ParameterQualifier to
 * DataRoamingPolicy.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.policy.Vendor2;
import policy3.DataRoamingPolicy;
import policy3.PolicySetting;

/**
 * Workmate-specific roaming restriction module.
 */
@ModuleMarker
@DetectorGroup(Vendor2.WORKMATE)
@ModuleId("disable-roaming-feature")
public class DisableRoamingFeatureModule extends ConfigurableFeatureModule {

    @Override
    protected void configureFeature() {
        bind(PolicySetting.class).annotatedWith(ParameterQualifier.class).to(DataRoamingPolicy.class);
    }
}
