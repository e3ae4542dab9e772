/*
 * Configures the telecoms data module for Google devices in the AFW COPE managed-device group on
 * Android O and later, overriding only one binding of its parent.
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
import appusage.SystemAwareAppUsageMapper;

/**
 * @see DataCollectionModule
 */

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("telecoms_data")
public class AfwCopeModule extends TelecomsDataModule  {

    @Override
    protected void bindAppUsageMapper() {
        // One system-aware mapper instance is shared by every injection of AppUsageMapper.
        bind(AppUsageMapper.class).to(SystemAwareAppUsageMapper.class).in(Singleton.class);
    }
}
