/*
 * Narrows the managed-profile AFW detector to Samsung's COPE profile case. Detection needs the
 * parent's check, API 26 or newer and a preference flag, and on Android 11 or newer it also needs
 * the device not to be organisation-owned with a managed profile. Supported and detected models
 * are fixed to AFW_COPE_MANAGED_PROFILE.
 */
package app.galmerio;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import app.bootstrap.MetaDataReader;
import app.prefs.AfwPreferences;
import app.remotecontrol.ServerVersionStore;
import app.policy.DeviceModel2;

import java.util.EnumSet;
import java.util.Set;

public class SamsungProfileDetector extends AfwManagedProfileDetector {
    private final AfwPreferences deviceFeatures;

    public SamsungProfileDetector(final Context context,
                               final ServerVersionStore serverVersionStore,
                               final MetaDataReader metaDataReader,
                               final AfwPreferences deviceFeatures) {
        super(context, serverVersionStore, metaDataReader);

        this.deviceFeatures = deviceFeatures;
    }

    private boolean isProfileAfwCapable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isProfileEnabled();
    }

    private boolean isProfileEnabled() {
        return deviceFeatures.isFlagSet();
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        return DeviceModel2.AFW_COPE_MANAGED_PROFILE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        // Fetched on every call, before the parent check runs.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Short-circuiting keeps isOrganizationOwnedDeviceWithManagedProfile, an API 30 method,
        // from being called below Android 11 (R).
        return super.isDetected(isRunningOnStub)
                && isProfileAfwCapable()
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile());
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        return EnumSet.of(DeviceModel2.AFW_COPE_MANAGED_PROFILE);
    }

}
