/*
 * Reuses the AfW base app-control module for the three AfW managed profile recipe models on
 * Google-detected devices. It overrides one hook so that the application catalog wipe listener is
 * the managed profile variant.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.ui.appcatalog.AfwManagedProfileApplicationCatalogAgentWipeListener;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Configures dependencies related to afw app-control for AfW managed profiles.
 */
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("app-control")
public class AfwManagedProfileApplicationControlModule extends AfwBaseApplicationControlModule {

    @Override
    protected void bindApplicationCatalogAgentWipeListener() {
        // Binds the concrete class to itself as a singleton, so one listener instance serves every
        // injection point.
        bind(AfwManagedProfileApplicationCatalogAgentWipeListener.class).in(Singleton.class);
    }
}
