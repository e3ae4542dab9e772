/*
 * Turns a ServerUnavailableException into a failed-status fragment showing the serverUnavailable
 * string id, ignoring the exception's own details.
 */
package app.enrollment.mapper;

import app.auth2.ServerUnavailableException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class ErrorViewMapper implements ExceptionMapper<ServerUnavailableException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final ServerUnavailableException serverUnavailableException) {
        return TallaZoFailedStatusFragment.newInstance(StringIds.serverUnavailable);
    }
}
