/*
 * Hardware module for managed profiles on Android S and later. It overrides HardwareModule2's
 * device ID source hook so that PhoneIdentifiers resolves to a singleton
 * ManagedProfileDeviceIdentifier.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE})
@ModuleId("hardware")
@VersionRange(min = Build.VERSION_CODES.S)
public class ManagedProfileHardwareModule extends HardwareModule2 {

    @Override
    protected void bindDeviceIdSource() {
        bind(PhoneIdentifiers.class).to(ManagedProfileDeviceIdentifier.class).in(Singleton.class);
    }
}
