/*
 * Guice module for organization-owned managed profiles on Android 11 and later. It keeps its
 * parent module's bindings but maps AppUsageMapper to the personal apps mapper, as a singleton.
 */
package app.collection;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import appusage.AppUsageMapper;
import appusage.PersonalAppsUsageMapper;

/**
 * Collects data with Owned Device (Work Profile) for Android 11+.
 */
@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("telecoms_data")
public class OwnedManagedCollectionModule extends TelecomsDataModule {
	@Override
	protected void bindAppUsageMapper() {
		bind(AppUsageMapper.class).to(PersonalAppsUsageMapper.class).in(Singleton.class);
	}
}
