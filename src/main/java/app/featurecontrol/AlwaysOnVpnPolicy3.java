/*
 * Writes the always-on VPN setting for the injected admin through DevicePolicyManager.
 * writeSetting reads the current always-on package and clears the setting first when that same
 * package is being set again. It then applies the requested package and lockdown flag, and an
 * unknown package comes back as InvalidPackageException.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import app.errors.InvalidPackageException;
import kotlin.jvm.internal.Intrinsics;

public class AlwaysOnVpnPolicy3 implements SettingWriter {

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public AlwaysOnVpnPolicy3(@Admin ComponentName admin, DevicePolicyManager dpm) {
        this.adminComponent = admin;
        this.devicePolicyManager = dpm;
    }

    @Override
    public void writeSetting(String vpnPackage, boolean lockdownEnabled) throws InvalidPackageException {
        // Read outside the try block, so a failure here is not turned into
        // InvalidPackageException.
        String currentPackage = this.devicePolicyManager.getAlwaysOnVpnPackage(adminComponent);
        try {
            // Clear the always-on VPN first when the same package is set again
            if (vpnPackage != null && Intrinsics.areEqual(currentPackage, vpnPackage)) {
                devicePolicyManager.setAlwaysOnVpnPackage(adminComponent, null, false);
            }
            // A null vpnPackage skips the clearing step and is passed on as is.
            // DevicePolicyManager treats a null package as removing the always-on VPN.
            devicePolicyManager.setAlwaysOnVpnPackage(adminComponent, vpnPackage, lockdownEnabled);
        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidPackageException(e);
        } catch (UnsupportedOperationException e) {
            // Rethrown as a new UnsupportedOperationException that keeps the original as its
            // cause.
            throw new UnsupportedOperationException(e);
        }
    }
}
