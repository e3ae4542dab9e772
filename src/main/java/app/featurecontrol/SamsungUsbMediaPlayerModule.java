/*
 * Adds SamsungDisableUSBMediaPlayerV21Feature to the shared FeatureSetBinding PolicyStep set for
 * the listed Samsung recipe groups, in the managed-device and CoPE managed-device modes. It shares
 * its module id with the LG and Galmerio USB media player modules, which name other feature
 * classes.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import net.quaritor.mobicontrol.feature.devicefunctionality.SamsungDisableUSBMediaPlayerV21Feature;

/**
 * Samsung-specific features (V21+)
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-usb-media-player")
public class SamsungUsbMediaPlayerModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(SamsungDisableUSBMediaPlayerV21Feature.class);
    }
}
