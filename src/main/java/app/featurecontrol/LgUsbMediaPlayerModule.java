/*
 * Adds DisableUsbMediaPlayerFeature to the shared FeatureSetBinding PolicyStep set for three LG
 * recipe groups. It carries the same module id as the Samsung and Galmerio USB media player
 * modules, and each of those names its own feature class.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import galberia.feature.DisableUsbMediaPlayerFeature;

@RecipeGroup({DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("disable-usb-media-player")
public class LgUsbMediaPlayerModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(DisableUsbMediaPlayerFeature.class);
    }
}
