/*
 * Guice module, limited by its annotations to the listed recipe groups and managed modes, that
 * contributes DesktopConnectivityRestriction to the PolicyStep set qualified by FeatureSetBinding,
 * next to the steps other modules add there.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.DesktopConnectivityRestriction;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;

/**
 * Samsung module to disable Bluetooth desktop connectivity.
 */
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({
        SAMSUNG_MDM4,
        SAMSUNG_MDM401,
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57
})
@ModuleId("disable-bluetooth-desktop-connectivity")
public class DisableBluetoothDesktopConnectivityModule extends AbstractModule {

    // configure is final, so a subclass cannot drop or replace this contribution.
    @Override
    protected final void configure() {
        Multibinder<PolicyStep> multibinder =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // No scope is given here, so Guice builds a new DesktopConnectivityRestriction for each
        // injection of the set unless the class itself declares a scope.
        multibinder.addBinding().to(DesktopConnectivityRestriction.class);
    }
}
