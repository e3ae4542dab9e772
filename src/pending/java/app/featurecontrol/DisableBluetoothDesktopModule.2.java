package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.DesktopBluetoothRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Contributes the desktop Bluetooth step to the PolicyStep set qualified by FeatureSetBinding.
 * Guice merges every module's additions to that set, so this adds to the set and replaces nothing.
 */
@ServiceMarker
@RecipeGroup({
        DeviceModel2.GALMERIO_MDM2,
        DeviceModel2.GALMERIO_MDM3
})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("disable-bluetooth-desktop-connectivity")
public class DisableBluetoothDesktopModule extends AbstractModule {

    @Override
    protected final void configure() {
        Multibinder<PolicyStep> multibinder =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // No scope is given, so Guice creates a new DesktopBluetoothRestriction each time the set
        // is provisioned.
        multibinder.addBinding().to(DesktopBluetoothRestriction.class);
    }
}
