/*
 * Puts a single DisableBluetooth step into the FeatureSetBinding set of PolicyStep for the two
 * managed-device recipe models.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.DisableBluetooth;

@ModuleId("afw-disable-bluetooth")
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
public class AfwDisableBluetoothModule extends AbstractModule {
    @Override
    protected void configure() {
        // newSetBinder keys the set by PolicyStep plus FeatureSetBinding, so this element joins
        // every other module's elements under that key; Singleton scope shares one instance.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(DisableBluetooth.class)
                .in(Singleton.class);
    }
}
