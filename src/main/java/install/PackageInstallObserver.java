package install;

/**
 * Listening for package installations, switched on and off (PackageInstallWatcher; core's
 * AndroidSpecificInterfacesModule binds it).
 */
public interface PackageInstallObserver {
    void register();

    void unregister();
}
