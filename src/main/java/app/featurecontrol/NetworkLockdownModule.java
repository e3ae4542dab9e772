/*
 * Module for fully managed devices and organization-owned managed profiles on Android 11 (R) and
 * later. It supplies NetworkLockdownFeature wherever RestrictionController2 is injected. The class
 * is final, so no subclass can change or add to this binding.
 */
package app.featurecontrol;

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
 * Google module to provide Network Lockdown capability.
 */

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(
        Vendor2.GOOGLE
)
@ModuleId("network-lockdown-restriction")
public final class NetworkLockdownModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton, so every RestrictionController2 injection gets the same NetworkLockdownFeature
        // instance.
        bind(RestrictionController2.class).to(NetworkLockdownFeature.class).in(Singleton.class);
    }
}
