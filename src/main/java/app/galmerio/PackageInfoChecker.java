/*
 * Answers two package questions for PackageStateChecker. isPackageInstalled returns true only when
 * the package exists and PackageVerifier reports it as platform-signed. isPackageEnabled delegates
 * to AfwPackageChecker in the same way as GenericMdmChecker.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.afw.AfwPackageChecker;
import app.afw.PackageInfoProvider;
import app.permission.PermissionChecker;
import app.packages.PackageVerifier;

public class PackageInfoChecker implements PackageStateChecker {

    private static final Logger LOG = LoggerFactory.getLogger(PackageInfoChecker.class);
    private final Context context;

    @Inject
    public PackageInfoChecker(final Context context) {
        this.context = context;
    }

    @Override
    public boolean isPackageInstalled(final String packageID) {
        try {
            // A package that is not installed makes getPackageInfo throw, which ends up in the
            // catch below.
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageID,
                    PackageManager.GET_SIGNATURES);
            // Only the package name of the fetched info is passed on; PackageVerifier does its own
            // signature check.
            return PackageVerifier.isPlatformSigned(context, packageInfo.packageName);

        } catch (final Exception e) {
            // Every exception, not just a missing package, is logged at warn level and reported as
            // not installed.
            LOG.warn("Err=", e);
            return false;
        }
    }

    @Override
    public boolean isPackageEnabled(String packageID) {
        // A new checker is built per call, using this app's own package name and a fresh
        // PermissionChecker.
        return new AfwPackageChecker(packageID, new PackageInfoProvider(context.getPackageManager(),
                context.getPackageName()), new PermissionChecker(context)).check();
    }

}
