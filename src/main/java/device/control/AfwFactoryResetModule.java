package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Module is responsible for factory reset operation on AFW devices.
 * AFW specific {@link WipeOperations} implementation {@link FactoryResetCommand} will get bound to this module.
 */
@ModuleId("direct-boot-device-factory-reset-manager")
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE,
         DeviceModel2.AFW_COPE_MANAGED_DEVICE,
         DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
public class AfwFactoryResetModule extends AbstractModule {
    @Override
    protected void configure() {
        // On the listed AFW models from version 21, this binds FactoryResetCommand under the id
        // that DirectBootFactoryResetModule binds to WorkProfileWipeDevice.
        bind(WipeOperations.class).to(FactoryResetCommand.class).in(Singleton.class);
    }
}
