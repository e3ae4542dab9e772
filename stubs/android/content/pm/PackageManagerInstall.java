// Stand-in for a hidden framework method that Android 15's android-all no longer holds:
// PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) of Android 9 and earlier.
package android.content.pm;

import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the device's installPackage where its package manager has it; on a device without it the
 * install fails at once, as the platform reports a failed install.
 */
public final class PackageManagerInstall {

    private PackageManagerInstall() {
    }

    public static void installPackage(PackageManager packageManager, Uri packageUri, IPackageInstallObserver observer,
                                      int flags, String installerPackageName) {
        try {
            Method method = packageManager.getClass().getMethod("installPackage", Uri.class,
                    IPackageInstallObserver.class, int.class, String.class);
            method.invoke(packageManager, packageUri, observer, flags, installerPackageName);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new UnsupportedOperationException("This device's package manager has no installPackage", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
