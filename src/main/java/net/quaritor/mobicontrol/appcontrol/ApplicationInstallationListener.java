package net.quaritor.mobicontrol.appcontrol;

/**
 * Told how an application installation ended.
 */
public interface ApplicationInstallationListener {

    void onApplicationInstallationFinished(boolean success);

    /**
     * The installation waits for the user (a pending action).
     */
    void onPendingAction();
}
