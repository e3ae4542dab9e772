/*
 * Builds a failed-status fragment from a PlayIntegrityConfig, choosing playIntegrityStepFailed
 * when getUsePlayIntegrity is true and otherIntegrityStepFailed otherwise.
 */
package app.enrollment.mapper;

import app.auth2.PlayIntegrityConfig;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class PlayIntegrityStepMapper implements ExceptionMapper<PlayIntegrityConfig, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final PlayIntegrityConfig playIntegrityConfig) {
        return TallaZoFailedStatusFragment.newInstance(
                playIntegrityConfig.getUsePlayIntegrity() ? StringIds.playIntegrityStepFailed : StringIds.otherIntegrityStepFailed);
    }
}
