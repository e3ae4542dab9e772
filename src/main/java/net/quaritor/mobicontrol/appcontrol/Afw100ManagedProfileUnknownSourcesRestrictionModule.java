package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Binds the profile restriction manager as a singleton for the listed AFW profile models on API 29
 * and up.
 */
@ModuleId("unknown-sources-restriction")
@RecipeGroup({
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.Q)
public class Afw100ManagedProfileUnknownSourcesRestrictionModule extends AfwUnknownSourcesRestrictionModule {

    @Override
    void configureUnknownSourcesRestrictionManager() {
        bind(UnknownSourcesRestrictionManager.class).to(Afw100ManagedProfileUnknownSourcesRestrictionManager.class).in(Singleton.class);
    }
}
