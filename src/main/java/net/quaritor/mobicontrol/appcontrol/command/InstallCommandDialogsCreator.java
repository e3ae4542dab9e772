package net.quaritor.mobicontrol.appcontrol.command;

/**
 * Tells the user about an installation that needs them.
 */
public interface InstallCommandDialogsCreator {

    void displayRequireInstallationDialog(String packageName);

    void showNotificationMessage(String packageName, String packagePath);
}
