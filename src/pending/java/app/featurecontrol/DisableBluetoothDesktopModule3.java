/*
 * Guice module for the six listed recipe groups and the single listed detector group. It adds
 * DesktopBluetoothRestriction to the PolicyStep set marked with FeatureSetBinding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.DesktopBluetoothRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("disable-bluetooth-desktop-connectivity")
public class DisableBluetoothDesktopModule3 extends AbstractModule {
    @Override
    protected final void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(DesktopBluetoothRestriction.class);
    }
}
