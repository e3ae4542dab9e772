/*
 * For the LG_MDM1 recipe group, makes VoiceDialerAppFeature both a member of the shared PolicyStep
 * set and the implementation of VoiceDialerFeatureBase. Neither binding sets a scope here, so
 * whether both injection points share an instance depends on the class itself.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.VoiceDialerAppFeature;
import app.restrictions2.VoiceDialerFeatureBase;

/**
 * Handles a LG-specific settings related to Voice Dialer - disable it.
 */
@RecipeGroup(DeviceModel2.LG_MDM1)
@DetectorGroup(Vendor2.LG)
@ModuleId("disable-voice-dialer")
public class VoiceDialerModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(VoiceDialerAppFeature.class);
        bind(VoiceDialerFeatureBase.class).to(VoiceDialerAppFeature.class);
    }
}
