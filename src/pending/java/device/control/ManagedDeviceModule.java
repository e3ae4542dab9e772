package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import afw.provisioning.AfwFirstRunTask;
import afw.provisioning.CopeDoRestarter;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = 26) // Android 8
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class ManagedDeviceModule extends AfwManagedDeviceModule {

    // Overrides the parent hook. Only AfwFirstRunTask is bound as a singleton here.
    @Override
    protected void bindSingletons() {
        bind(AfwFirstRunTask.class).in(Singleton.class);

    }

    @Override
    protected void configure() {
        super.configure();
        // Added after the parent configuration has run.
        bind(CopeDoRestarter.class).in(Singleton.class);
    }
}
