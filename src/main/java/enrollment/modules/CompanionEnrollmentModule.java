/*
 * Enrollment bindings for the Vendor2.COMPANION detector group. It inherits every EnrollmentModule
 * binding and overrides only the kickoff hook, so EnrollmentDialogPresenter resolves to one shared
 * TallaZoStarter instead of the base self-binding.
 */
package enrollment.modules;

import javax.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentDialogPresenter;
import net.quaritor.mobicontrol.common.kickoff.services.TallaZoStarter;

@DetectorGroup({Vendor2.COMPANION})
@ModuleId("enrollment")
public final class CompanionEnrollmentModule extends EnrollmentModule {
    @Override
    protected void bindKickoffService() {
        bind(EnrollmentDialogPresenter.class)
                .to(TallaZoStarter.class)
                .in(Singleton.class);
    }
}
