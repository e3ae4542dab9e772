/*
 * Enrollment bindings for the Vendor2.GOOGLE pending device provisioning recipe from
 * Build.VERSION_CODES.R upward. It redirects EnrollmentDialogPresenter to
 * RestfulProvisioningController and adds an EnrollmentControllerFactory binding on top of the base
 * set.
 */
package enrollment.modules;

import android.os.Build;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import enrollment2.KickoffEnrollmentFactory;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentControllerFactory;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentDialogPresenter;
import net.quaritor.mobicontrol.common.kickoff.services.RestfulProvisioningController;

@VersionRange(min = Build.VERSION_CODES.R)
@RecipeGroup({DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE})
@DetectorGroup({Vendor2.GOOGLE})
@ModuleId("enrollment")
public class PendingDeviceEnrollmentModule extends EnrollmentModule {
    @Override
    void bindKickoffService() {
        bind(EnrollmentDialogPresenter.class)
                .to(RestfulProvisioningController.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        // super.configure already calls the overridden bindKickoffService, so the presenter is
        // bound once here. Binding it again in this method would be a duplicate, which Guice
        // rejects.
        super.configure();
        bind(EnrollmentControllerFactory.class).to(KickoffEnrollmentFactory.class);
    }

}
