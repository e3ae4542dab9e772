/*
 * For the AFW_PROVISIONING_PENDING_DEVICE group on Build.VERSION_CODES.R and later, binds the
 * provisioned-state observer registrar and completion handler as singletons.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import app.kickoff.ProvisionedCompletionHandler;
import app.kickoff.ProvisionedObserverRegistrar;
import provisioning2.NoOpSetupStep;
import provisioning2.SetupStep;

import app.modules.BaseBindingsModule;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class ManagedDevicePendingProvisioningModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ProvisionedObserverRegistrar.class).in(Singleton.class);
        bind(ProvisionedCompletionHandler.class).in(Singleton.class);
        // SetupStep resolves to NoOpSetupStep here. ManagedDeviceAndroid11Module, which has the
        // same module id, binds it to PreEnrollmentSetupStep.
        bind(SetupStep.class).to(NoOpSetupStep.class).in(Singleton.class);
    }
}
