/*
 * An interface that tells startup whether provisioning is still pending and whether the app must
 * claim device owner.
 */
package app.kickoff;

public interface ProvisioningStatus {

    boolean isProvisionPending();

    boolean mustClaimDeviceOwner();
}
