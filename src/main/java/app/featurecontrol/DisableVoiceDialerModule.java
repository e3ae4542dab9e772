/*
 * Guice module that adds VoiceDialerFeature to the PolicyStep set qualified by FeatureSetBinding.
 * It also makes VoiceDialerFeature the implementation injected wherever VoiceDialerFeatureBase is
 * requested, for the listed device models and vendor under the disable-voice-dialer id.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.VoiceDialerFeature;
import app.restrictions2.VoiceDialerFeatureBase;

/**
 * LG {@link VoiceDialerFeature} feature module.
 */
@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("disable-voice-dialer")
public class DisableVoiceDialerModule extends AbstractModule {

    @Override
    protected void configure() {
        // The FeatureSetBinding qualifier keeps these entries apart from any unqualified
        // PolicyStep set, and every module adding to this qualified set contributes to one merged
        // set.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(VoiceDialerFeature.class);

        bind(VoiceDialerFeatureBase.class).to(VoiceDialerFeature.class);
    }
}
