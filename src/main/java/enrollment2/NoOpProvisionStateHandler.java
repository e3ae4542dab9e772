/*
 * Provisioning requester that never provisions: both requests ignore their input and return false.
 */
package enrollment2;

import app.util2.KeyValueStore;

public class NoOpProvisionStateHandler implements ProvisioningRequester {
    @Override
    public boolean requestProvisioningForEnrollment(String enrollmentId) {
        return false;
    }

    @Override
    public boolean requestProvisioningWithConfig(KeyValueStore keyValueStore) {
        return false;
    }
}
