/*
 * Feature module for Samsung devices on SAMSUNG_MDM4 to SAMSUNG_MDM57 recipes that overrides both
 * hooks of FeatureControlModuleBase. bindFeatures adds ClipboardFeatureBase to the PolicyStep
 * multibinder it receives. bindExtraFeatures binds ClipboardFeatureManager to
 * ClipboardRestriction.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;
import static app.policy.Vendor2.SAMSUNG;

import com.google.inject.multibindings.Multibinder;

import app.featuredisable.ClipboardRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.restrictions2.ClipboardFeatureBase;
import app.restrictions2.ClipboardFeatureManager;

@RecipeGroup({
        SAMSUNG_MDM4,
        SAMSUNG_MDM401,
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57,
})
@DetectorGroup(SAMSUNG)
@ModuleId("disable-clipboard-feature")
public final class DisableClipboardModule extends FeatureControlModuleBase {

    @Override
    protected void bindFeatures(Multibinder<PolicyStep> featuresBinder) {
        // The multibinder is supplied by the base class; this module only adds to it.
        featuresBinder.addBinding().to(ClipboardFeatureBase.class);
    }

    @Override
    protected void bindExtraFeatures() {
        // Any injection point asking for ClipboardFeatureManager receives a ClipboardRestriction.
        bind(ClipboardFeatureManager.class).to(ClipboardRestriction.class);
    }
}
