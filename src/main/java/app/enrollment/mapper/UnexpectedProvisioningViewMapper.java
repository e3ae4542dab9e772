/*
 * Maps an InvalidResponseException by first calling Preconditions.fail and then building a
 * failed-status fragment with unexpectedProvisioningView.
 */
package app.enrollment.mapper;

import app.auth2.InvalidResponseException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public class UnexpectedProvisioningViewMapper implements ExceptionMapper<InvalidResponseException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final InvalidResponseException invalidTokenException) {
        // The fragment below is built after this call, so if fail returns instead of throwing, the
        // user still gets a screen.
        Preconditions.fail("This is view was never expected to have been shown in provisioning flow. Perhaps a bug occurred.");
        return TallaZoFailedStatusFragment.newInstance(StringIds.unexpectedProvisioningView);
    }

}
