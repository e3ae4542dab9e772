package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

/**
 * Configures dependencies related to 'install non-marketplace apps' restriction for AfW Managed Profiles up to
 * API level 25.
 */
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@ModuleId("unknown-sources-restriction")
public class AfwManagedProfileUnknownSourcesRestrictionModule extends AfwUnknownSourcesRestrictionModule {

    /**
     * Up to API level 25 the managed profile uses the secure-setting manager. The processor
     * binding from the parent configure stays as it is.
     */
    @Override
    void configureUnknownSourcesRestrictionManager() {
        bind(UnknownSourcesRestrictionManager.class).to(AfwManagedProfileUnknownSourcesRestrictionManager.class).in(Singleton.class);
    }
}
