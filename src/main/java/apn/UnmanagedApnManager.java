package apn;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

/**
 * The APNs of a device the agent can't manage them on (no MDM, no device owner: Android gives an
 * ordinary app no access to the APN table). It lists none, and every change fails with an
 * ApnFailureException (the device does not support APNs: the script's apn namespace reports
 * NOT_SUPPORTED), which the callers report (the kickoff's APN step fails with its message).
 */
public class UnmanagedApnManager implements ApnManager {
    private static final String NOT_SUPPORTED = "APN management is not supported on this device";

    @Override
    public List<ApnSettings> getApnList() {
        return Collections.emptyList();
    }

    @Override
    public List<ApnSettings> loadApnList() {
        return Collections.emptyList();
    }

    @Override
    public Optional<ApnSettings> getPreferredApn() {
        return Optional.absent();
    }

    @Override
    public void deleteApn(long id) throws ApnException {
        throw new ApnFailureException(NOT_SUPPORTED);
    }

    @Override
    public void setPreferredApn(long id) throws ApnException {
        throw new ApnFailureException(NOT_SUPPORTED);
    }

    @Override
    public long addApn(ApnSettings settings) throws ApnException {
        throw new ApnFailureException(NOT_SUPPORTED);
    }

    @Override
    public boolean isApnConfigured(long mdmId) {
        return false;
    }
}
