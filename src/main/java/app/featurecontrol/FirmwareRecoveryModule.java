/*
 * Makes FirmwareRecoveryControl injectable as a single shared FirmwareRecoveryControlImpl on the
 * listed Samsung recipes. It adds no PolicyStep, so it only supplies a dependency to other code.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.*;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import device.restriction.FirmwareRecoveryControl;
import device.restriction.FirmwareRecoveryControlImpl;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57})
@ModuleId("disable-firmware-recovery")
public class FirmwareRecoveryModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(FirmwareRecoveryControl.class).to(FirmwareRecoveryControlImpl.class).in(Singleton.class);
    }
}
