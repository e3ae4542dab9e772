package net.quaritor.mobicontrol.appcontrol;

/**
 * Announces a package event (installed, uninstalled, ...) to the agent's listeners.
 */
public interface PackageNotificationSender {

    /**
     * @param action      the message destination, e.g. net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm
     * @param packageName the package the event is about
     */
    void sendPackageNotification(String action, String packageName);
}
