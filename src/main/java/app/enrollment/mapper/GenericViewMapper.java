/*
 * Turns a DeviceNotSupportedException into a failed-status fragment showing the deviceNotSupported
 * string id, ignoring the exception's own details.
 */
package app.enrollment.mapper;

import app.auth2.DeviceNotSupportedException;
import app.provisioning.navigation.StringIds;

import enrollment10.TallaZoFailedStatusFragment;

import errorhandling.ExceptionMapper;

public class GenericViewMapper implements ExceptionMapper<DeviceNotSupportedException, TallaZoFailedStatusFragment> {

    @Override
    public TallaZoFailedStatusFragment handle(final DeviceNotSupportedException deviceNotSupportedException) {
        return TallaZoFailedStatusFragment.newInstance(StringIds.deviceNotSupported);
    }
}
