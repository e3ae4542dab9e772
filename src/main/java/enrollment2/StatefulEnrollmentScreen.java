/*
 * Enrollment controller that also keeps an activity finisher for subclasses. Setting the finisher
 * starts listening first, so a subclass reading getScreenState sees either null, before any set,
 * or the last finisher given.
 */
package enrollment2;

import app.setup.ActivityFinisher;

import app.settings.SettingsStorage;

import device.snapshot.SnapshotStream;

import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettings2;
import app.accounts.DeployServerManager;

import app.messagebus.MessageBus;
import app.dse.DseEnrollmentService;
import app.agent.EnrollmentManager;
import toast.ToastManager;
import strings.StringRetriever;

public abstract class StatefulEnrollmentScreen extends BaseEnrollmentController {
    private ActivityFinisher screenState;

    protected StatefulEnrollmentScreen(ToastManager toastManager, MessageBus messageBus, SnapshotStream snapshotStream, ConnectionSettings connectionSettings, SettingsStorage settingsStorage, EnrollmentManager enrollmentManager, DeployServerManager deployServerManager, ConnectionSettings2 connectionSettings2, DseEnrollmentService dseService, StringRetriever stringRetriever) {
        super(toastManager, messageBus, snapshotStream, connectionSettings, settingsStorage, enrollmentManager, deployServerManager, connectionSettings2, dseService, stringRetriever);
    }

    protected ActivityFinisher getScreenState() {
        return this.screenState;
    }

    /**
     * Listening starts before the finisher is stored, and each call starts it again.
     */
    public void setScreenState(ActivityFinisher activityFinisher) {
        startListening();
        this.screenState = activityFinisher;
    }
}
