/*
 * Holds the state of one package installation attempt. At construction it reads the package name
 * from the archive once and derives a session id from that name. It counts commit calls and passes
 * finish and pending-action events to registered listeners in the order they were registered,
 * always iterating over a snapshot of the listener list. Subclasses may reassign the protected
 * session id.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInstallationSession implements InstallationSession {
    /**
     * This is a plain ArrayList with no locking, so adding and removing listeners from several
     * threads is not coordinated here.
     */
    private final List<ApplicationInstallationListener> listeners = new ArrayList<>();

    private final String packageFileName;
    private final String packageName;

    protected int installationSessionId;

    private int attemptNumber;

    BaseInstallationSession(final String packageFileName, final PackageManagerHelper packageManagerHelper) {
        this.packageFileName = packageFileName;
        this.packageName = packageManagerHelper.getPackageArchivePackageName(packageFileName);
        // The id is the package name's hash code, so two sessions for the same package get the
        // same id. When the helper returns no name, the id is 0.
        this.installationSessionId = (packageName == null) ? 0 : packageName.hashCode();
    }

    @Override
    public int getInstallationSessionId() {
        return installationSessionId;
    }

    @Override
    public void addListener(final ApplicationInstallationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void commit() {
        // Each call only increments the counter that getAttemptNumber reads, so the first commit
        // makes it 1.
        attemptNumber++;
    }

    @Override
    public int getAttemptNumber() {
        return attemptNumber;
    }

    @Override
    public int getListenerCount() {
        return listeners.size();
    }

    @Override
    public String getPackageFileName() {
        return packageFileName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void onFinished(final boolean succeeded) {
        // Looping over a copy lets a listener remove itself, or add another listener, during its
        // callback without a ConcurrentModificationException on the live list.
        final List<ApplicationInstallationListener> listenersCopy = new ArrayList<>();
        listenersCopy.addAll(listeners);

        for (final ApplicationInstallationListener listener : listenersCopy) {
            listener.onApplicationInstallationFinished(succeeded);
        }
    }

    @Override
    public void onPendingAction() {
        final List<ApplicationInstallationListener> listenersCopy = new ArrayList<>();
        listenersCopy.addAll(listeners);

        for (final ApplicationInstallationListener listener : listenersCopy) {
            listener.onPendingAction();
        }
    }

    @Override
    public void removeListener(final ApplicationInstallationListener listener) {
        // List.remove takes out only the first equal entry, so a listener registered twice stays
        // registered once.
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return "{"
                + "Session id: " + installationSessionId
                + ", package: " + packageName
                + "}";
    }
}
