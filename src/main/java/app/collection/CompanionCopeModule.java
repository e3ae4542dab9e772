/*
 * Configures the telecoms data module for companion-detected devices in the companion COPE
 * managed-profile group, with no version limit, changing only the app usage mapper.
 */
package app.collection;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import appusage.AppUsageMapper;
import appusage.PersonalAppsUsageMapper;

/**
 * @see DataCollectionModule
 */

@RecipeGroup(DeviceModel2.COMPANION_COPE_MANAGED_PROFILE)
@DetectorGroup(Vendor2.COMPANION)
@ModuleId(value = "telecoms_data")
public final class CompanionCopeModule extends TelecomsDataModule {

    @Override
    protected void bindAppUsageMapper() {
        // The personal-apps mapper is bound as one shared instance.
        bind(AppUsageMapper.class).to(PersonalAppsUsageMapper.class).in(Singleton.class);
    }
}
