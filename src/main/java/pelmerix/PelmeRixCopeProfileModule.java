/*
 * Guice module for factory reset protection on COPE managed profiles from Android O up. It uses
 * the same FrpPolicyController as the device modules. Restrictions are written through
 * DeviceDpmWrapper, and the change intent goes through DeviceOwnerServiceWrapper rather than the
 * profile's own Context.
 */
package pelmerix;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.feature.PayloadManager;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("factory-reset-protection")
public class PelmeRixCopeProfileModule extends FrpModuleBase {

    @Override
    protected void configure() {
        super.configure();
        bind(RestrictionsApplier.class).to(RestrictionsManagerApplier.class);
        bind(IntentBroadcaster.class).to(ProfileBroadcastIntentSender.class);
        bind(FrpPolicyOperations.class).to(FrpPolicyController.class);
        bind(PayloadManager.class).annotatedWith(FrpReporterQualifier.class).to(PelmeRixReporter.class);
    }
}
