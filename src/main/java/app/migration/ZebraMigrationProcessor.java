/*
 * Zebra receiver that BaseMigrationModule binds as AbstractMigrationReceiver; it passes all shared
 * collaborators, including the chosen MigrationWorker, to the parent. It adds two things:
 * finishing a migration marks provisioning as completed in AfwPreferences, and a
 * ZEBRA_RELOCATION_DONE message on the bus triggers the parent's sendReady.
 */
package app.migration;

import android.content.Context;

import com.google.inject.Inject;

import app.alerts.AlertScheduler;
import app.collection.DataCollectionController;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

@Subscriber
public class ZebraMigrationProcessor extends AbstractMigrationReceiver {
    private final AfwPreferences provisioningState;

    @Inject
    public ZebraMigrationProcessor(final Context context,
                                   final MessageBus commandQueue,
                                   final AlertScheduler reporter,
                                   final DataCollectionController controller,
                                   final FileMigrator fileMigrator,
                                   final MigrationStatusReporter statusReporter,
                                   final MigrationWorker migrationWorker,
                                   final AfwPreferences provisioningState) {
        super(context, commandQueue, reporter, controller, fileMigrator, statusReporter, migrationWorker);
        this.provisioningState = provisioningState;
    }

    @Override
    void finishMigration() {
        // Records the completed stage so provisioning state reflects the finished migration.
        provisioningState.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
    }


    /**
     * The subscription annotations tie this method to the relocation-done message on the message
     * bus.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.ZEBRA_RELOCATION_DONE"))
    protected void onRelocationDone() {
        sendReady();
    }

}
