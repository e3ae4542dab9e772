/*
 * Detects the AFW provisioning-pending state. It requires the inherited GoogleAfwDetector check
 * plus four conditions: Android R or later, the system user, no managed profile, and reflection
 * not allowed. The detected set holds only AFW_PROVISIONING_PENDING_DEVICE.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import app.remotecontrol.ServerVersionStore;
import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;

import java.util.EnumSet;
import java.util.Set;

public class AfwProvisioningPendingDetector extends GoogleAfwDetector {

    public AfwProvisioningPendingDetector(Context context,
                                          ServerVersionStore serverVersionStore,
                                          MetaDataReader metaDataReader) {
        super(context, serverVersionStore, metaDataReader);
    }

    private boolean isProvisioningPending() {
        // AfwManagedDeviceDetector's eligibility accepts a system user outside a managed profile
        // regardless of reflection. This check additionally requires reflection to be disallowed
        // and R or later, so a device can satisfy both.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && isRunningAsSystemUser()
                && isNotManagedProfile()
                && !isReflectionAllowed());
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean systemSigned) {
        return super.isDetected(systemSigned) && isProvisioningPending();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        return EnumSet.of(DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE);
    }
}
