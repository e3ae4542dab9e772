package app.errors;

/**
 * An APK of a package could not be installed; it names the APK's package.
 */
public class PackageInstallException extends InvalidPackageException {
    private final String apkPackageName;

    public PackageInstallException(final String apkPackageName, final String message) {
        super(message + ": " + apkPackageName);
        this.apkPackageName = apkPackageName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
