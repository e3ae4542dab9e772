/*
 * Guice module for factory reset protection on fully managed devices from Lollipop up, the widest
 * version range of these modules. Its bindings match the COPE device module: Google Play services
 * restrictions via DevicePolicyManager, a Context broadcast, and PelmeRixReporter as the qualified
 * payload manager.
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

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("factory-reset-protection")
public class PelmeRixModule extends FrpModuleBase {

    @Override
    protected void configure() {
        super.configure();
        bind(RestrictionsApplier.class).to(DevicePolicyRestrictionsApplier.class);
        bind(IntentBroadcaster.class).to(BroadcastIntentSender.class);
        bind(FrpPolicyOperations.class).to(FrpPolicyController.class);
        bind(PayloadManager.class).annotatedWith(FrpReporterQualifier.class).to(PelmeRixReporter.class);
    }
}
