/*
 * Makes sure the device administrator is active before enrollment continues. send succeeds at once
 * when it already is; otherwise it either posts a silent-enable message on the bus and checks the
 * result straight away, or hands activation to the fallback activator. In the fallback case the
 * outcome arrives later through receive as an enable-success or enable-canceled message. The
 * listener passed to send is kept in a field, so receive depends on send having run first.
 */
package app.enrollment5;

import eventlog.EventLogger;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import strings.StringKey;
import strings.StringRetriever;

import java.util.Queue;

import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

/**
 * Requests device admin permission
 *
 */
public class DeviceAdminTask extends BaseTask {
    private final DeviceAdministrationManager adminManager;
    private final DeviceInfo fallbackActivator;
    private final DeviceAdminNotificationManager notificationManager;
    private final StringRetriever messages;
    private final MessageBus broadcaster;
    /**
     * Set by send and used both by send's own checks and by receive.
     */
    private ActionListener callback;


    public DeviceAdminTask(DeviceInfo fallbackActivateKit, DeviceAdministrationManager adminManager, DeviceAdminNotificationManager notificationManager,
                           StringRetriever messages,
                           MessageBus broadcaster, EventLogger statusReporter) {
        super(statusReporter);
        this.adminManager = adminManager;
        this.fallbackActivator = fallbackActivateKit;
        this.notificationManager = notificationManager;
        this.messages = messages;
        this.broadcaster = broadcaster;
    }

    private void sendEnableAdminIntent() {
        this.broadcaster.post(Message2.create("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
    }

    /**
     * Checks right after the enable message is posted; if the admin is not active by then this
     * reports a failure rather than waiting.
     */
    private void checkAdminActivated() {
        if (adminManager.isAdminActive()) {
            callback.onSuccess();
        } else {
            reportActivationError();
        }
    }

    private void reportActivationError() {
        // Clears the activation notification before reporting the temporary failure.
        notificationManager.removeNotification();
        callback.onError(FailureType.TEMPORARY, messages.getString(StringKey.DEVICE_ADMIN_ACTIVATION_KICKOFF_ERROR));
    }

    @Override
    public void send(final Queue<String> queue, final TransientStore transientStore, final ActionListener callback, final EnrollmentEnvironment environment) {
        this.callback = callback;
        if (adminManager.isAdminActive()) {
            this.callback.onSuccess();
        } else {
            if (adminManager.shouldActivateSilently()) {
                sendEnableAdminIntent();
                checkAdminActivated();
            } else {
                fallbackActivator.activate();
            }
        }
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        if (message.isAction("net.quaritor.mobicontrol.admin.onEnableCanceled")) {
            reportActivationError();
        } else if (message.isAction("net.quaritor.mobicontrol.admin.onEnableSuccess")) {
            callback.onSuccess();
        }
    }
}
