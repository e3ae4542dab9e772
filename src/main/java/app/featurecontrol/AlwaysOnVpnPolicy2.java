/*
 * Writes the always-on VPN setting through DevicePolicyManager: the VPN package, whether lockdown
 * applies, and an allow-list holding only this app's own package, which may bypass the VPN during
 * lockdown. An unknown VPN package is reported as InvalidPackageException rather than the
 * platform's NameNotFoundException.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import app.errors.InvalidPackageException;
import com.google.inject.Inject;
import java.util.Set;
import net.quaritor.mobicontrol.admin.Admin;
import kotlin.collections.SetsKt;

public class AlwaysOnVpnPolicy2 extends AlwaysOnVpnPolicy3 {

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final Set<String> allowedPackages;

    @Inject
    public AlwaysOnVpnPolicy2(@Admin ComponentName admin, DevicePolicyManager devicePolicyManager, Context context) {
        super(admin, devicePolicyManager);
        this.admin = admin;
        this.devicePolicyManager = devicePolicyManager;
        // The allow-list is built once at construction and holds exactly one entry, the package
        // name of the injected context.
        this.allowedPackages = SetsKt.setOf(context.getPackageName());
    }

    @Override
    public void writeSetting(String setting, boolean lockDown) throws InvalidPackageException {
        try {
            devicePolicyManager.setAlwaysOnVpnPackage(admin, setting, lockDown, allowedPackages);
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the platform exception, so callers handle a single error type for a bad
            // package.
            throw new InvalidPackageException(e);
        }
    }
}
