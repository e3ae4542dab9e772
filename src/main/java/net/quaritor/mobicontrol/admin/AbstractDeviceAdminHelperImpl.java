/*
 * Turns device-admin lifecycle events into message-bus traffic and admin-mode changes. Both
 * activation paths send an enable message through the safe dispatcher, switch the admin-mode
 * manager to user mode, then request a device-info report. Deactivation broadcasts a disable event
 * and, only for a configured enrollment, adds a notification and reports device info. Subclasses
 * decide what happens when the activity for adding an admin cannot be found.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

public abstract class AbstractDeviceAdminHelperImpl {
    private final MessageBus messageBus;
    private final AdminModeManager adminModeManager;
    private final AdminNotificationManager notificationManager;
    private final EnrollmentManager agentManager;

    @Inject
    AbstractDeviceAdminHelperImpl(MessageBus messageBus,
                                  AdminModeManager adminModeManager,
                                  AdminNotificationManager notificationManager,
                                  EnrollmentManager agentManager) {
        this.messageBus = messageBus;
        this.adminModeManager = adminModeManager;
        this.notificationManager = notificationManager;
        this.agentManager = agentManager;
    }

    void handleAdminActivation() {
        messageBus.send(Message2.of("net.quaritor.mobicontrol.admin.onEnabled"), MessageDispatchers.safeDispatcher());
        // Activation always drops back to user mode, so an admin session open at that point does
        // not carry over.
        adminModeManager.enterUserMode();
        messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
    }

    void handleAdminDeactivation() {
        messageBus.broadcast("net.quaritor.mobicontrol.admin.onDisabled");
        // When enrollment is not configured, only the broadcast goes out: no notification is shown
        // and no device info is sent.
        if (agentManager.isConfigured()) {
            notificationManager.addNotification();
            messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
        }
    }

    abstract void handleDeviceAdminAddActivityNotFound();

    /**
     * A disable request asks the feature channel to roll back, using the safe dispatcher like the
     * enable messages.
     */
    void handleAdminDisableRequested() {
        messageBus.send(Message2.of("net.quaritor.mobicontrol.feature", "rollback"), MessageDispatchers.safeDispatcher());
    }

    void handleAdminPasswordChanged() {
        messageBus.broadcast("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET");
    }

    void handleAdminSilentActivation() {
        // Differs from normal activation only by the extra silent_activation payload on the enable
        // message; the mode switch and device-info report are the same.
        messageBus.send(Message2.of("net.quaritor.mobicontrol.admin.onEnabled", "silent_activation"), MessageDispatchers.safeDispatcher());
        adminModeManager.enterUserMode();
        messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
    }
}
