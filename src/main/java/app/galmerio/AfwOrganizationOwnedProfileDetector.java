/*
 * Narrows managed-profile detection to an organization-owned work profile. It inherits the
 * managed_users feature check and the AfwForceRC gate from AfwManagedProfileDetector, and adds
 * three conditions: Android R or later, not running as the system user, and either the
 * DevicePolicyManager reports an organization-owned device with a managed profile or
 * ProvisioningStatus reports the device as not provisioned. The detected set starts with
 * AFW_ORGANIZATION_OWNED_MANAGED_PROFILE, and the registry may add Samsung models.
 */
package app.galmerio;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import app.remotecontrol.ServerVersionStore;
import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;
import app.util2.ProvisioningStatus;

import java.util.EnumSet;
import java.util.Set;

public class AfwOrganizationOwnedProfileDetector extends AfwManagedProfileDetector {

    private final MdmDetectorRegistry registry;

    public AfwOrganizationOwnedProfileDetector(final Context context,
                                               final MdmDetectorRegistry registry,
                                               final ServerVersionStore serverVersionStore,
                                               final MetaDataReader configStore) {

        super(context, serverVersionStore, configStore);
        this.registry = registry;
    }

    private boolean isOrganizationOwnedProfile() {
        final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The SDK check comes first, so isOrganizationOwnedDeviceWithManagedProfile, which exists
        // only from API level R, is never reached on older releases. The system-user check
        // excludes the primary user.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !isRunningAsSystemUser()
                && (policyManager.isOrganizationOwnedDeviceWithManagedProfile() || isNotDeviceOwned());
    }

    private boolean isNotDeviceOwned() {
        // Not being provisioned counts as not device-owned. This lets the last condition pass even
        // when the policy manager reports no organization-owned profile.
        return !ProvisioningStatus.isProvisioned(context, false);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean systemSigned) {
        // super here is AfwManagedProfileDetector, so the managed_users feature check is also
        // required.
        return super.isDetected(systemSigned) && isOrganizationOwnedProfile();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        final EnumSet<DeviceModel2> mdms = EnumSet.of(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE);
        // Only the Samsung vendor step runs for this mode, unlike the full vendor list in
        // AfwManagedDeviceDetector.
        registry.addSamsungMdms(mdms);
        return mdms;
    }
}
