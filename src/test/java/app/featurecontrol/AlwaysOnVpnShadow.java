package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's policy manager keeps no always-on VPN: this one keeps the package and lockdown the
 * admin sets, and refuses a package that is not installed, as Android does.
 */
@Implements(DevicePolicyManager.class)
public class AlwaysOnVpnShadow extends ShadowDevicePolicyManager {
    private String vpnPackage;
    private boolean lockdown;

    @Implementation
    protected boolean setAlwaysOnVpnPackage(ComponentName admin, String vpnPackage, boolean lockdownEnabled,
                                            Set<String> lockdownAllowlist) throws PackageManager.NameNotFoundException {
        if (vpnPackage != null) {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(vpnPackage, 0);
        }
        this.vpnPackage = vpnPackage;
        this.lockdown = vpnPackage != null && lockdownEnabled;
        return true;
    }

    @Implementation
    protected String getAlwaysOnVpnPackage(ComponentName admin) {
        return vpnPackage;
    }

    @Implementation
    protected boolean isAlwaysOnVpnLockdownEnabled(ComponentName admin) {
        return lockdown;
    }
}
