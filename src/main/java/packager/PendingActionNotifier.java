package packager;

import installation.EventReporter;
import installation.InstallStatus;
import installation.InstallableType;

import net.quaritor.mobicontrol.appcontrol.PendingActionListener;

/**
 * Sends pending action notification by forwarding using {@link EventReporter}
 */
public final class PendingActionNotifier implements PendingActionListener {
    private final EventReporter statusNotifier;
    private final String descriptorName;

    public PendingActionNotifier(final EventReporter installationStatusNotifier, final String packageDescriptorName) {
        statusNotifier = installationStatusNotifier;
        descriptorName = packageDescriptorName;
    }

    /**
     * Reports as pending user action, using the descriptor name fixed at creation and the app
     * package name from the callback.
     */
    @Override
    public void onPendingAction(final String packageName) {
        statusNotifier.report(InstallableType.PACKAGE, descriptorName, packageName, InstallStatus.PENDING_USER_ACTION);
    }
}
