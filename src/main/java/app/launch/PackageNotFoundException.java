package app.launch;

/**
 * The package that a kiosk item names is not installed or has no activity to launch.
 */
public class PackageNotFoundException extends LaunchException {
    private final String packageName;

    public PackageNotFoundException(final String packageName) {
        super("Package not found: " + packageName);
        this.packageName = packageName;
    }

    public PackageNotFoundException(final String packageName, final Throwable cause) {
        super("Package not found: " + packageName, cause);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
