/*
 * Contract for asking, by package name, whether a package is installed and enabled.
 */
package app.galmerio;

public interface PackageStateChecker {
    boolean isPackageInstalled(String packageName);

    boolean isPackageEnabled(String packageName);
}
