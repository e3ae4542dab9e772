/*
 * Routes every install and update through the injected GenericApplicationInstallationStrategy,
 * which receives only the APK path. The storage type and pending-action listener are accepted but
 * not passed on. The base class receives the remaining dependencies.
 */
package net.quaritor.mobicontrol.appcontrol;

import executors.ExecutorQualifier;

import app.util2.PackageInspector;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import app.messagebus.MessageBus;

public class GenericApplicationInstallationManager extends BaseApplicationInstallationManager {

    private final GenericApplicationInstallationStrategy installationStrategy;

    @Inject
    public GenericApplicationInstallationManager(
            PackageManagerHelper packageManagerHelper,
            @ExecutorQualifier ExecutorService executor,
            MessageBus messageBus,
            PackageInspector packageInspector,
            GenericApplicationInstallationStrategy installationStrategy) {
        super(packageManagerHelper, executor, messageBus, packageInspector);
        this.installationStrategy = installationStrategy;
    }

    @Override
    public boolean installApplication(final String apk, final StorageType storageType) {
        // Supplies a null listener, so this overload ends in the same strategy call as the
        // three-argument one.
        return installApplication(apk, storageType, null);
    }

    @Override
    public boolean updateApplication(String apk) {
        return updateApplication(apk, null);
    }

    @Override
    public boolean installApplication(String apk, StorageType storageType, PendingActionListener pendingActionListener) {
        // Only apk reaches the strategy, and its boolean result is returned unchanged.
        return installationStrategy.installApplication(apk);
    }

    @Override
    public boolean updateApplication(String apk, PendingActionListener pendingActionListener) {
        // For example, updateApplication("x.apk") passes a null listener here. That becomes
        // installApplication("x.apk", INTERNAL_MEMORY, null), which ends at the strategy's
        // installApplication("x.apk").
        return installApplication(apk, StorageType.INTERNAL_MEMORY, pendingActionListener);
    }

}
