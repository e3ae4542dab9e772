/*
 * Declares one installation attempt: its ids and package names, listener registration and count,
 * commit or abandon, and callbacks for a pending action and the final success or failure.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * Handler for single application installation process. Represent one installation thread.
 */
public interface InstallationSession {
    int getInstallationSessionId();

    int getAttemptNumber();

    String getPackageName();

    String getPackageFileName();

    void addListener(ApplicationInstallationListener listener);

    void removeListener(ApplicationInstallationListener listener);

    int getListenerCount();

    void commit();

    void abandon();

    void onPendingAction();

    void onFinished(boolean isSuccess);
}
