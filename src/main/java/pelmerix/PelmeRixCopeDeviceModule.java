/*
 * Guice module for factory reset protection on COPE managed devices from Android O up. Policy goes
 * through FrpPolicyController as Google Play services restrictions, written by DevicePolicyManager
 * with the admin component. The change notice is broadcast from the application Context, and
 * PelmeRixReporter is bound as the qualified payload manager.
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

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("factory-reset-protection")
public class PelmeRixCopeDeviceModule extends FrpModuleBase {

    @Override
    protected void configure() {
        super.configure();
        bind(RestrictionsApplier.class).to(DevicePolicyRestrictionsApplier.class);
        bind(IntentBroadcaster.class).to(BroadcastIntentSender.class);
        bind(FrpPolicyOperations.class).to(FrpPolicyController.class);
        bind(PayloadManager.class).annotatedWith(FrpReporterQualifier.class).to(PelmeRixReporter.class);
    }
}
