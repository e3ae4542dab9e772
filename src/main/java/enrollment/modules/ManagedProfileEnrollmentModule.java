/*
 * Enrollment bindings for the Vendor2.GOOGLE managed profile recipe from
 * Build.VERSION_CODES.LOLLIPOP upward. Only the device state hook is overridden, so the rest of
 * EnrollmentModule applies unchanged.
 */
package enrollment.modules;

import android.os.Build;

import afw.amapi.WorkProfileProvisioningReceiver;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import enrollment2.DefaultProvisioningRequester;
import enrollment2.ProvisioningRequester;

@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE})
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("enrollment")
public class ManagedProfileEnrollmentModule extends EnrollmentModule {
    @Override
    void bindDeviceState() {
        // Replaces the base NoOpProvisionStateHandler with DefaultProvisioningRequester and also
        // registers the work profile receiver as one shared instance.
        bind(WorkProfileProvisioningReceiver.class).in(Singleton.class);
        bind(ProvisioningRequester.class).to(DefaultProvisioningRequester.class).in(Singleton.class);
    }
}
