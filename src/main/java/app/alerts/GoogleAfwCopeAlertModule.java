/*
 * Alert module for Google AFW COPE managed devices from Android O up. It binds AlertScheduler to
 * the subclass that also pushes alert definitions after each reschedule.
 */
package app.alerts;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("alerts")
public class GoogleAfwCopeAlertModule extends AlertServiceModule {
    @Override
    protected void bindScheduler() {
        bind( AlertScheduler.class).to( AlertSchedulerWithEvents.class).in(Singleton.class);
    }
}
