/*
 * Reports whether the package resolved under the "generic" key passes an AFW package check.
 * EnterprisePackageResolver supplies the package name. AfwPackageChecker then evaluates it using
 * the platform package info, this app's own package name and a permission checker.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.packages.EnterprisePackageResolver;
import app.permission.PermissionChecker;
import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;

public final class GenericMdmChecker implements MdmAvailabilityCheck {
    private final Context context;

    @Inject
    public GenericMdmChecker(final Context context) {
        this.context = context;
    }

    private final boolean matchesPackage(final String pkgName) {
        final PackageManager packageManager = this.context.getPackageManager();
        final String packageName = this.context.getPackageName();
        // A fresh checker and provider are built on every call, so nothing is cached between
        // calls.
        return new AfwPackageChecker(pkgName, new PackageInfoProvider(packageManager, packageName),
                new PermissionChecker(this.context)).check();
    }

    @Override
    public boolean isAvailable() {
        // orNull turns an absent Optional into null, which returns false before any package lookup
        // happens.
        final String pkg = EnterprisePackageResolver.resolvePackage(this.context, "generic").orNull();
        return pkg == null ? false : this.matchesPackage(pkg);
    }

    public final Context getContext() {
        return this.context;
    }
}
