/*
 * Reports that neither provisioning nor device-owner claiming is pending, and refuses to name an
 * activity by throwing IllegalStateException, because none is required.
 */
package app.kickoff;

import android.app.Activity;

public class NoActivityRequirement implements ProvisioningStatus, ActivityProvider {

    @Override
    public boolean isProvisionPending() {
        return false;
    }

    @Override
    public boolean mustClaimDeviceOwner() {
        return false;
    }

    @Override
    public Class<Activity> getActivityClass() {
        throw new IllegalStateException("no pre-enrollment activity is required");
    }
}
