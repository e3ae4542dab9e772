/*
 * Evaluates the package resolved under the "remotecontrol" key. It checks the package's version
 * code against two thresholds and requires revokePermissions to succeed for three framebuffer and
 * input permissions. isRestricted uses the lower threshold, hasAfwSupport the higher one, and
 * hasSystemAccess skips the version check.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.Android90PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.AndroidPackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import app.packages.EnterprisePackageResolver;
import app.permission.PermissionActions;

public class RemoteControlChecker implements MdmStatusProbe {
    /**
     * Minimum version code for isRestricted. It is lower than minVersionV2, so any package that
     * meets V2 also meets V1.
     */
    static final int minVersionV1 = 119020000;
    static final int minVersionV2 = 201000000;
    /**
     * The same three permissions are passed to revokePermissions by every check.
     */
    private static final String[] requiredPermissions = {"android.permission.INJECT_EVENTS",
            "android.permission.READ_FRAME_BUFFER",
            "android.permission.ACCESS_SURFACE_FLINGER"};
    private final PermissionActions permissionChecker;
    private final Context context;

    @Inject
    public RemoteControlChecker(final PermissionActions permissionChecker,
                                final Context context) {
        this.permissionChecker = permissionChecker;
        this.context = context;
    }

    private boolean meetsVersion(final int requiredPackageVersion) {
        // The package helper is chosen by SDK level, with P and later using
        // Android90PackageManagerHelper. The package is also re-resolved on every call.
        final PackageManagerHelper packageManager = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                new Android90PackageManagerHelper(this.context) : new AndroidPackageManagerHelper(this.context);
        final Optional<String> packageOptional = EnterprisePackageResolver.resolvePackage(this.context, "remotecontrol");
        // Conditions short-circuit in order, so the permission call runs only after the version
        // passes. For example, version code 150000000 satisfies minVersionV1 (119020000) but not
        // minVersionV2 (201000000). That makes isRestricted true and hasAfwSupport false.
        return packageOptional.isPresent()
                && packageManager.getPackageVersionCode(packageOptional.get()) >= requiredPackageVersion
                && permissionChecker.revokePermissions(requiredPermissions);
    }

    @Override
    public boolean hasAfwSupport() {
        return meetsVersion(minVersionV2);
    }

    @Override
    public boolean hasSystemAccess() {
        // Same package and permission requirements as meetsVersion, without any version-code
        // threshold.
        return EnterprisePackageResolver.resolvePackage(context, "remotecontrol").isPresent()
                && permissionChecker.revokePermissions(requiredPermissions);
    }

    @Override
    public boolean isRestricted() {
        return meetsVersion(minVersionV1);
    }
}
