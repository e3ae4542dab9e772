/*
 * Maps an EnrollmentNotAllowedException by first calling Preconditions.fail and then building a
 * failed-status fragment with unexpectedEnrollmentView.
 */
package app.enrollment.mapper;

import app.auth2.EnrollmentNotAllowedException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public class UnexpectedEnrollmentFlowViewMapper implements ExceptionMapper<EnrollmentNotAllowedException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final EnrollmentNotAllowedException enrollmentNotAllowedException) {
        // The fragment below is built after this call, so if fail returns instead of throwing, the
        // user still gets a screen.
        Preconditions.fail("This is view was never expected to have been shown in enrollment. Perhaps a bug occurred.");
        return TallaZoFailedStatusFragment.newInstance(StringIds.unexpectedEnrollmentView);
    }
}
