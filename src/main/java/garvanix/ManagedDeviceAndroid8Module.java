/*
 * Managed-device core module for Build.VERSION_CODES.O and later. It keeps the
 * CommandBindingModule setup and changes only the device-restrictions hook.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import afw.provisioning.ManagedProfileRestrictionsApplier;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class ManagedDeviceAndroid8Module extends CommandBindingModule {
    @Override
    protected void bindDeviceRestrictions() {
        // Binds ManagedProfileRestrictionsApplier by its own class as a singleton.
        bind(ManagedProfileRestrictionsApplier.class).in(Singleton.class);
    }
}
