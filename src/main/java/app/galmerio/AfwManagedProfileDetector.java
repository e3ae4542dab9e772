/*
 * Detects the AFW managed-profile state. It requires the inherited GoogleAfwDetector check plus
 * the platform's managed_users system feature. This detector stays disabled unless the AfwForceRC
 * metadata value is exactly "1"; when it is, the parent's isEnabled decides. The detected set
 * holds only AFW_MANAGED_PROFILE.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageManager;

import app.remotecontrol.ServerVersionStore;
import app.bootstrap.MetaDataReader;
import app.policy.DeviceModel2;

import java.util.EnumSet;
import java.util.Set;

public class AfwManagedProfileDetector extends GoogleAfwDetector {

    /**
     * Standard PackageManager feature name that devices supporting managed users or profiles
     * declare.
     */
    private static final String managedUsersFeature = "android.software.managed_users";
    private final MetaDataReader configStore;
    private final PackageManager packageManager;

    public AfwManagedProfileDetector(final Context context, final ServerVersionStore serverVersionStore, final MetaDataReader configStore) {
        super(context, serverVersionStore, configStore);
        this.configStore = configStore;
        // The PackageManager is fetched once at construction and reused for every feature query.
        packageManager = context.getPackageManager();
    }

    private boolean hasManagedUsersFeature() {
        if (packageManager.hasSystemFeature(managedUsersFeature)) {
            return true;
        }
        return false;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.AFW_MANAGED_PROFILE.listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean systemSigned) {
        return super.isDetected(systemSigned) && hasManagedUsersFeature();
    }

    @Override
    public boolean isEnabled(boolean systemSigned) {
        // A missing key falls back to "0", and the value is trimmed. For example, " 1 " trims to
        // "1" and reaches the parent check, while "true", "2" or an absent key all return false.
        final String definedForceVersion = configStore.getMetaData("AfwForceRC").or("0").trim();

        if ("1".equals(definedForceVersion)) {
            return super.isEnabled(systemSigned);
        }
        return false;
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        return EnumSet.of(DeviceModel2.AFW_MANAGED_PROFILE);
    }
}
