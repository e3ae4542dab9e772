/*
 * Narrows AfwPolicyModule to the COPE managed-profile model on Android O and later; it inherits
 * all payload codes and names and replaces only the report sink binding.
 */
package policy.feature;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.reporting.CopeFeatureReporter;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("ds-reporting")
public class AfwCopePolicyModule extends AfwPolicyModule {

    @Override
    protected void bindReportSink() {
        bind(ReportSink.class).to(CopeFeatureReporter.class);
        // Singleton scope lets ReportSink and CopeFeatureReporter injections share one instance.
        bind(CopeFeatureReporter.class).in(Singleton.class);
    }
}
