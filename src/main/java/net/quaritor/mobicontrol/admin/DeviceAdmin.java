/*
 * Device admin broadcast receiver that turns platform admin callbacks into calls on the admin
 * context, the admin helper and the failed-password service. Enabling can be refused early. When a
 * feature toggle is on and the device is disconnected, has no device id and is not configured, it
 * posts a silent-disable message instead of activating. Password changes are debounced through a
 * handler so a burst collapses into one helper call. onReceive also treats an internal enable
 * action as an enable, and it tolerates result-code errors on non-ordered broadcasts.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import communication.ConnectionController;

import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.toggle.ToggleManager;

public class DeviceAdmin extends DeviceAdminReceiver {
    /**
     * Message code for the debounced password change; removing messages by this code cancels a
     * pending one.
     */
    private static final int PASSWORD_CHANGE_MSG = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAdmin.class);
    protected static final String MC_31009_TOGGLE = "MC-31009";

    /**
     * Debounce delay in milliseconds. For example, two password-change broadcasts 400 ms apart
     * yield a single helper call, made 1000 ms after the second.
     */
    private static final long PASSWORD_CHANGE_DELAY = 1000;

    private final AdminContext adminContext;
    private final DeviceAdminHelper adminHelper;
    private final FailedPasswordService failedPasswordService;
    private final Handler handler;
    private final ConnectionController communicationManager;
    private final EnrollmentManager agentManager;
    private final MessageBus messageBus;
    private final ToggleManager toggleRouter;


    @Inject
    public DeviceAdmin(
            AdminContext adminContext,
            DeviceAdminHelper adminHelper,
            FailedPasswordService failedPasswordService,
            ConnectionController communicationManager,
            EnrollmentManager agentManager,
            ToggleManager toggleRouter,
            MessageBus messageBus,
            Handler handler) {

        this.adminContext = adminContext;
        this.adminHelper = adminHelper;
        this.failedPasswordService = failedPasswordService;
        // The new handler shares the injected handler's looper but routes its messages to the
        // password callback below rather than to the injected handler's own logic.
        this.handler = new Handler(handler.getLooper(), new AdminPasswordChangeCallback());
        this.communicationManager = communicationManager;
        this.agentManager = agentManager;
        this.toggleRouter = toggleRouter;
        this.messageBus = messageBus;

    }

    private final class AdminPasswordChangeCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            adminHelper.handleAdminPasswordChanged();
            return true;
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The helper is notified before the superclass supplies the warning text returned to the
        // platform.
        adminHelper.handleAdminDisableRequested();
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        // The context is marked inactive before the helper reacts, so the helper runs against the
        // deactivated state.
        adminContext.deactivateAdmin();
        adminHelper.handleAdminDeactivation();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {

        boolean deviceDisconnected = communicationManager.isDisconnected();

        // With the toggle off, activation always proceeds, whatever the connection and
        // configuration state.
        if (toggleRouter.isEnabled(MC_31009_TOGGLE)) {
            if (deviceDisconnected && !agentManager.hasDeviceId() &&
                    !agentManager.isConfigured()) {
                messageBus.sendMessage(Message2.forDestination("net.sotimobicontrol.admin.DISABLE_ADMIN_SILENT"));
                return;
            }
        }

        adminContext.activateAdmin();
        // Silent activation is a one-shot flag. It is cleared after the silent handler runs, so a
        // later enable takes the normal activation path.
        if (adminContext.isSilentlyActivated()) {
            adminHelper.handleAdminSilentActivation();
            adminContext.setSilentlyActivated(false);
        } else {
            adminHelper.handleAdminActivation();
        }

        super.onEnabled(context, intent);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        // Dropping any pending message first restarts the delay on every broadcast.
        handler.removeMessages(PASSWORD_CHANGE_MSG);
        handler.sendEmptyMessageDelayed(PASSWORD_CHANGE_MSG, PASSWORD_CHANGE_DELAY);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        failedPasswordService.onPasswordFailure();
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        failedPasswordService.onPasswordSuccess();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The internal action is handled as an enable, and the broadcast is then still passed to
        // the superclass, which dispatches by action.
        if ("net.quaritor.mobicontrol.DEVICE_ADMIN_ENABLED_INTERNAL".equals(intent.getAction())) {
            onEnabled(context, intent);
        }

        try {
            super.onReceive(context, intent);
        } catch (IllegalStateException e) {
            // The error is rethrown for ordered broadcasts, where setting a result is valid. For
            // ordinary broadcasts it is only logged, so the receiver does not crash.
            if (isOrderedBroadcast()) {
                throw e;
            } else {
                LOGGER.error("DeviceAdminReceiver attempted to modify the result code of a non-ordered broadcast {}",
                        e.getMessage());
            }
        }
    }
}
