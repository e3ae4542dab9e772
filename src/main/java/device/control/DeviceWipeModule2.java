/*
 * Binds WipeOperations to DevicePolicyFactoryReset as one shared instance. The annotations limit
 * the module to the two managed-profile recipes, Lollipop or later, and one vendor detector group.
 * configure is final, so subclasses cannot change the binding.
 */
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
 * This module binds the WipeOperations implementation.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device-wipe-manager")
public class DeviceWipeModule2 extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(DevicePolicyFactoryReset.class).in(Singleton.class);
    }
}
