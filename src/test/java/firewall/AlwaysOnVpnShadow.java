package firewall;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's policy manager has no always-on VPN (the platform call goes to a service it
 * lacks): this one keeps the package and lockdown allowlist the owner sets.
 */
@Implements(DevicePolicyManager.class)
public class AlwaysOnVpnShadow extends ShadowDevicePolicyManager {
    String alwaysOnPackage;
    Set<String> lockdownAllowlist;

    @Implementation
    protected void setAlwaysOnVpnPackage(ComponentName admin, String vpnPackage, boolean lockdownEnabled,
                                         Set<String> lockdownAllowlist) {
        this.alwaysOnPackage = vpnPackage;
        this.lockdownAllowlist = lockdownAllowlist;
    }
}
