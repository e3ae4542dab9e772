package app.afw;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;

/**
 * Reads installed packages' information for this agent's package checks.
 */
public class PackageInfoProvider {
    private final PackageManager packageManager;
    private final String ownPackageName;

    public PackageInfoProvider(PackageManager packageManager, String ownPackageName) {
        this.packageManager = packageManager;
        this.ownPackageName = ownPackageName;
    }

    public Optional<PackageInfo> getPackageInfo(String packageName) {
        try {
            return Optional.fromNullable(packageManager.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return Optional.absent();
        }
    }

    /**
     * True when the package carries the platform's ("android") signature.
     */
    public boolean isPlatformSigned(String packageName) {
        return packageManager.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public String getOwnPackageName() {
        return ownPackageName;
    }
}
