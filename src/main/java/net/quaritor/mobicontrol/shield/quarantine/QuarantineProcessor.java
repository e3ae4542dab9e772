/*
 * Scheduled quarantine clearing job built on BaseShieldScheduleProcessor, with QuarantineStorage
 * as its schedule storage. When the schedule is handled and an antivirus license is available, it
 * sends a restore notification for each quarantined app and then for each file, clears the
 * quarantine, and records the clear time. It also exposes lookups of single items with checks that
 * the arguments are not empty, starts a quarantine synchronously, and queues restores on the
 * execution pipeline. A QuarantineManager is fetched from the provider at each use rather than
 * being held in a field.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.schedule.InstallStorage;

import app.util2.Preconditions2;

import strings.StringRetriever;

import java.util.Date;

import app.messagebus.MessageBus;

import ds.message.BusMessageFactory;

import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileNotifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarantineProcessor extends BaseShieldScheduleProcessor<QuarantineStorage> {

    /**
     * The same message is logged for any MobiControlException raised during the clearing pass.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_ERROR_MSG = "Error in running quarantine";
    private static final Logger LOGGER = LoggerFactory.getLogger(QuarantineProcessor.class);

    private final Provider<QuarantineManager> quarantineManagerProvider;
    private final MalwareApplicationNotifier malwareApplicationNotifier;
    private final MalwareFileNotifier malwareFileNotifier;
    /**
     * Also passed to the superclass, but kept here because handleScheduleInternal reads the
     * license state from it.
     */
    private final AntivirusLicenseStorage antivirusLicenseStorage;

    @Inject
    public QuarantineProcessor(
        final InstallStorage installStorage,
        final QuarantineStorage quarantineStorage,
        final AntivirusLicenseStorage antivirusLicenseStorage,
        final MessageBus messageBus,
        final AdminContext adminContext,
        final BusMessageFactory busMessageFactory,
        final StringRetriever stringRetriever,
        final Provider<QuarantineManager> quarantineManagerProvider,
        final MalwareApplicationNotifier malwareApplicationNotifier,
        final Pipeline executionPipeline,
        final MalwareFileNotifier malwareFileNotifier) {
        super(installStorage, quarantineStorage, antivirusLicenseStorage, messageBus, adminContext,
            busMessageFactory,
            stringRetriever, executionPipeline);
        this.quarantineManagerProvider = quarantineManagerProvider;
        this.malwareApplicationNotifier = malwareApplicationNotifier;
        this.malwareFileNotifier = malwareFileNotifier;
        this.antivirusLicenseStorage = antivirusLicenseStorage;
    }

    /**
     * Runs on the caller's thread and lets a MobiControlException from the manager propagate to
     * the caller.
     */
    public void startQuarantine(final MalwareItem malwareItem,
        final QuarantineListener quarantineListener) throws MobiControlException {
        quarantineManagerProvider.get().startQuarantine(malwareItem, quarantineListener);
    }

    /**
     * Returns at once. The restore runs later as a pipeline task, so its MobiControlException
     * never reaches this caller.
     */
    public void startRestore(final QuarantinedItem quarantinedItem, final RestoreListener restoreListener) {
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {

            @Override
            protected void executeInternal() throws MobiControlException {
                quarantineManagerProvider.get().startRestore(quarantinedItem, restoreListener);
            }

        });
    }

    /**
     * checkNotEmpty rejects a null or empty path before the manager is reached.
     */
    public QuarantinedFile findFile(final String originalFilePath) {
        Preconditions2.checkNotEmpty(originalFilePath, "originalFilePath parameter can't be null or empty.");
        return quarantineManagerProvider.get().findFile(originalFilePath);

    }

    public QuarantinedApplication findApplication(final String applicationPackage) {
        Preconditions2.checkNotEmpty(applicationPackage, "applicationPackage parameter can't be null or empty.");

        return quarantineManagerProvider.get().findApplication(applicationPackage);

    }

    /**
     * Without a license the pass is skipped entirely, so quarantined items and the last clear date
     * stay as they were.
     */
    @Override
    protected void handleScheduleInternal() {
        if (antivirusLicenseStorage.isLicenseAvailable()) {
            processQuarantine();
        }

    }

    /**
     * Notifications go out before clear, while the items can still be read. If any step throws a
     * MobiControlException, the remaining steps, including the date update, are skipped and the
     * error is only logged.
     */
    private void processQuarantine() {
        try {
            QuarantineManager quarantineManager = quarantineManagerProvider.get();
            processQuarantineApplications(quarantineManager);
            processQuarantineFiles(quarantineManager);

            quarantineManager.clear();
            // Stores the current time. QuarantineSnapshotItem later reports this value.
            getScheduleStorage().updateLastQuarantineClearDate(new Date());
        } catch (MobiControlException e) {
            LOGGER.error(LOGGER_PACKAGE_NAME_FORMATTER_ERROR_MSG, e);

        }
    }

    private void processQuarantineApplications(final QuarantineManager quarantineManager) {
        for (QuarantinedApplication quarantineApp : quarantineManager.findApplications()) {
            malwareApplicationNotifier.sendRestoreNotification(quarantineApp);
        }
    }

    private void processQuarantineFiles(final QuarantineManager quarantineManager) {
        for (QuarantinedFile quarantinedFile : quarantineManager.findFiles()) {
            malwareFileNotifier.sendRestoreNotification(quarantinedFile);
        }
    }

    /**
     * On-demand entry used by QuarantineClearCommand. It goes through the base class's
     * handleSchedule instead of calling processQuarantine directly.
     */
    public void requestQuarantineClearing() {
        LOGGER.debug("- begin");
        handleSchedule();
        LOGGER.debug("- end");
    }

}
