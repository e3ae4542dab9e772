/*
 * Binds WipeOperations to UnsupportedFactoryReset as a singleton. It is annotated for three
 * managed-profile recipes, including the organization-owned one, on Lollipop or later and one
 * vendor detector group. Its id keeps it apart from the other wipe module, which binds the same
 * interface.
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
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("direct-boot-device-factory-reset-manager")
public class DirectBootFactoryResetModule2 extends AbstractModule {

    @Override
    protected final void configure() {
        bind(WipeOperations.class).to(UnsupportedFactoryReset.class).in(Singleton.class);
    }
}
