package app.enrollment4;

/**
 * Listening for package installations, switched on and off (PackageInstallWatcher).
 */
public interface PackageInstallRegistration {
    void register();

    void unregister();
}
