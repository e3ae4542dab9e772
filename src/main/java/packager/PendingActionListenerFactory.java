package packager;

import javax.inject.Inject;

import installation.EventReporter;

public final class PendingActionListenerFactory {
    private final EventReporter statusNotifier;

    @Inject
    public PendingActionListenerFactory(final EventReporter installationStatusNotifier) {
        statusNotifier = installationStatusNotifier;
    }

    /**
     * Each call makes a new notifier bound to one descriptor name, and all of them share this
     * reporter.
     */
    public final PendingActionNotifier create(final String packageDescriptorName) {
        return new PendingActionNotifier(statusNotifier, packageDescriptorName);
    }

    public final EventReporter getStatusNotifier() {
        return statusNotifier;
    }
}
