package enrollment2;

import app.util2.KeyValueStore;

/**
 * Both methods report only whether a request was sent, not whether provisioning succeeded. In
 * DefaultProvisioningRequester, false means provisioning had already completed.
 */
public interface ProvisioningRequester {

    /**
     * Send message TO INITIATE profile owner (work) provisioning for given enrollment id
     *
     * @param enrollmentId enrollment id
     * @return true if message sent otherwise false
     */
    boolean requestProvisioningForEnrollment(String enrollmentId);

    /**
     * Send message TO INITIATE profile owner (work) provisioning
     *
     * @param config afw config bundle
     * @return true if message sent otherwise false
     */
    boolean requestProvisioningWithConfig(final KeyValueStore config);
}
