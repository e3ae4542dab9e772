/*
 * Guice module that makes Afw100SystemUpdateManager the SystemUpdateManager for Google
 * managed-device, COPE managed-device and organization-owned managed-profile recipes from API
 * level Q.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.systemupdate.SystemUpdateFailureHandler;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(value = {
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("system-update")
public class Afw100SystemUpdateModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SystemUpdateManager.class).to(Afw100SystemUpdateManager.class);
        // Bound to itself as a singleton, so everyone who injects it shares one failure handler.
        bind(SystemUpdateFailureHandler.class).in(Singleton.class);
    }
}
