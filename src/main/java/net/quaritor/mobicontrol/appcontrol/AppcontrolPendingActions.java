package net.quaritor.mobicontrol.appcontrol;

import app.util2.Preconditions2;

import strings.StringRetriever;
import strings.StringKey;

import app.pending.PendingAction;
import app.pending.PendingActionType;

import app.messagebus.MessageBundle;

/**
 * Collection of pending action related to android application control.
 */
final class AppcontrolPendingActions {

    private AppcontrolPendingActions() {
        //helper class
    }

    /**
     * Constructs uninstall action id given packageName.
     *
     * @param packageName the package name
     * @return the id
     */
    static String createId(final String packageName) {
        Preconditions2.checkNotEmpty(packageName, "packageName parameter can't be null or empty.");
        // The id depends only on the package name, e.g. "uninstall.com.example.app", so the same
        // package always yields the same id.
        return "uninstall." + packageName;
    }


    /**
     * Utility method for creating simple generic uninstall pending action.
     *
     * @param stringRetriever to get localization text for ui.
     * @param packageName     of the app to uninstall
     * @return pending action
     */
    static PendingAction createUninstallAction(final StringRetriever stringRetriever, final String packageName) {
        Preconditions2.checkNotEmpty(packageName, "packageName parameter can't be null or empty.");

        final MessageBundle messageArguments = new MessageBundle();
        // The package to uninstall travels in the action arguments under the key "package".
        messageArguments.putString("package", packageName);
        final PendingAction action = new PendingAction(
                PendingActionType.APPLICATION_UNINSTALL,
                stringRetriever.getString(StringKey.PENDING_APPLICATION_UNINSTALLATION_REQUIRED),
                stringRetriever.getString(StringKey.PENDING_APPLICATION_UNINSTALLATION_REQUIRED_DESCRIPTION),
                messageArguments);
        // Uses createId so that lookups by createId(packageName) match this action.
        action.setId(createId(packageName));
        return action;
    }

}
