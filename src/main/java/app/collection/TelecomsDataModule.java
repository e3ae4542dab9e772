/*
 * Telecoms data module for managed and COPE-managed Google devices on Android N or later. It
 * overrides the base class hook so that DataUsageController is served by DataUsageMonitor as a
 * singleton.
 */
package app.collection;

import android.os.Build;

import com.google.inject.Singleton;

import app.datausage.DataUsageController;
import app.datausage.DataUsageMonitor;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("telecoms_data")
public class TelecomsDataModule extends TelecomsCollectionModule {
    @Override
    protected void bindDataUsageController() {
        bind(DataUsageController.class).to(DataUsageMonitor.class).in(Singleton.class);
    }
}
