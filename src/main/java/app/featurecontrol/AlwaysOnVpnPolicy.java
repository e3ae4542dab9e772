/*
 * Sets the always-on VPN package and its lockdown mode through DevicePolicyManager for the admin
 * component. The app's own package is the only entry allowed past lockdown. The current package
 * and lockdown flag are read first, so that a lockdown change on the same package is applied by
 * clearing and then setting again. A missing package surfaces as InvalidPackageException, and
 * every other failure is rethrown unchanged.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import app.errors.InvalidPackageException;
import net.quaritor.mobicontrol.admin.Admin;

public class AlwaysOnVpnPolicy extends AlwaysOnVpnPolicy3 {
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final Set<String> allowedPackages;

    @Inject
    public AlwaysOnVpnPolicy(@Admin final ComponentName adminComponent,
                             final DevicePolicyManager devicePolicyManager,
                             final Context context) {
        super(adminComponent, devicePolicyManager);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        // A single-entry set, so while lockdown is on only this app's package may bypass the VPN.
        this.allowedPackages = Collections.singleton(context.getPackageName());
    }

    @Override
    public void writeSetting(final String vpnPackage, final boolean lockdownEnabled) {
        try {
            String alwaysOnVpnPackage = this.devicePolicyManager.getAlwaysOnVpnPackage(this.adminComponent);
            boolean lockdownVPNForGap = this.devicePolicyManager.isAlwaysOnVpnLockdownEnabled(this.adminComponent);
            try {
                // Example: the current package is "a" with lockdown off and the request is ("a",
                // true). The setting is first cleared to no package, then set again. A null
                // request, a different package or an unchanged flag skips the clear.
                if (vpnPackage != null && Objects.equals(alwaysOnVpnPackage, vpnPackage) && lockdownVPNForGap != lockdownEnabled) {
                    this.devicePolicyManager.setAlwaysOnVpnPackage(this.adminComponent, null, false);
                }
                this.devicePolicyManager.setAlwaysOnVpnPackage(this.adminComponent, vpnPackage, lockdownEnabled, this.allowedPackages);
                return;
            } catch (PackageManager.NameNotFoundException e) {
                throw new InvalidPackageException(e);
            } catch (UnsupportedOperationException e) {
                throw e;
            }
        } catch (Throwable th) {
            // Passes any throwable on, checked or not; sneakyThrow throws, so its return value is
            // never reached.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
