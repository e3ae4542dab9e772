/*
 * Guice module for managed profile setups on Android S and later that binds the cellular id source
 * to FallbackDeviceIdentifier, so MEID and IMEI lookups return its NULL_ID.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

import app.policy.DeviceModel2;

@ManagedModes
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.S)
@ModuleId("cellular-id")
public class CellularIdModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CellularIdProvider2.class).to(FallbackDeviceIdentifier.class);
    }
}
