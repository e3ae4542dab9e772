/*
 * Managed-device core module for Build.VERSION_CODES.R and later. It extends the Android 8 module
 * with a leftover-admin-extras handler and a pre-enrollment setup step.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import app.kickoff.LeftoverAdminExtrasHandler;
import provisioning2.PreEnrollmentSetupStep;
import provisioning2.SetupStep;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class ManagedDeviceAndroid11Module extends ManagedDeviceAndroid8Module {
    private void bindDeviceControls() {
        bind(SetupStep.class).to(PreEnrollmentSetupStep.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The parent's bindings are installed first. ManagedDevicePendingProvisioningModule shares
        // this module id but binds SetupStep to NoOpSetupStep instead.
        super.configure();
        bind(LeftoverAdminExtrasHandler.class).in(Singleton.class);
        bindDeviceControls();
    }
}
