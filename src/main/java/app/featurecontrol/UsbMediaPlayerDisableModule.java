package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Galmerio variant; it shares its module id with the LG and Samsung USB media player modules.
 */
@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("disable-usb-media-player")
public class UsbMediaPlayerDisableModule extends AbstractModule {
    @Override
    protected void configure() {
        // Adds one entry to the shared FeatureSetBinding policy step set.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(UsbMediaPlayerRestriction.class);
    }
}
