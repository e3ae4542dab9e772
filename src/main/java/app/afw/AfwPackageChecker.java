package app.afw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.permission.PermissionActions;
import app.permission.PermissionChecker;

/**
 * Checks one package (usually this agent's own): whether it is installed and enabled, whether it
 * is a debug or a release build, and whether it carries the platform signature. initialize reads
 * the package once; the checks before it read it on demand.
 */
public class AfwPackageChecker {
    private final String packageName;
    private final PackageInfoProvider packageInfoProvider;
    private final PermissionActions permissionActions;
    private Optional<PackageInfo> packageInfo;

    public AfwPackageChecker(String packageName, PackageInfoProvider packageInfoProvider, PermissionActions permissionActions) {
        this.packageName = packageName;
        this.packageInfoProvider = packageInfoProvider;
        this.permissionActions = permissionActions;
    }

    /**
     * The checker that the agent's modules inject: this agent's own package, read at once, as the
     * injector provider (BaseAgentModule) builds it for the MDM detection.
     */
    @Inject
    public AfwPackageChecker(Context context) {
        this(context.getPackageName(), new PackageInfoProvider(context.getPackageManager(), context.getPackageName()),
                new PermissionChecker(context));
        initialize();
    }

    public void initialize() {
        packageInfo = packageInfoProvider.getPackageInfo(packageName);
    }

    private Optional<PackageInfo> getPackageInfo() {
        return packageInfo != null ? packageInfo : packageInfoProvider.getPackageInfo(packageName);
    }

    private static boolean isEnabled(Optional<PackageInfo> info) {
        return info.isPresent() && (info.get().applicationInfo == null || info.get().applicationInfo.enabled);
    }

    private boolean isDebuggable() {
        Optional<PackageInfo> info = getPackageInfo();
        return info.isPresent() && info.get().applicationInfo != null
                && (info.get().applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The checked package is installed and enabled.
     */
    public boolean check() {
        return isEnabled(getPackageInfo());
    }

    public boolean isPackageInstalled(String otherPackage) {
        return packageInfoProvider.getPackageInfo(otherPackage).isPresent();
    }

    public boolean isPackageEnabled(String otherPackage) {
        return isEnabled(packageInfoProvider.getPackageInfo(otherPackage));
    }

    /**
     * The checked package is installed and is a debug (debuggable) build.
     */
    public boolean checkDebugPackage() {
        return check() && isDebuggable();
    }

    /**
     * The checked package is installed and is a release (not debuggable) build.
     */
    public boolean checkReleasePackage() {
        return check() && !isDebuggable();
    }

    /**
     * The checked package carries the platform signature.
     */
    public boolean isSigned() {
        return getPackageInfo().isPresent() && packageInfoProvider.isPlatformSigned(packageName);
    }

    public boolean isSignatureValid() {
        return isSigned();
    }

    public boolean isSignatureMatched() {
        return isSigned();
    }
}
