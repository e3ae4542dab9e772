/*
 * Sends a custom log message to the server when permissions go from granted to revoked and back.
 * The %DeviceName% placeholder in the message is replaced by the configured device name, or by an
 * empty string.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.accounts.ConnectionSettings;
import comm.messages.LogEventType;
import app.messagebus.MessageBus;

public class PermissionStateReporter implements PermissionResultListener {
    private static final String EMPTY_STRING = "";
    private final ConnectionSettings deviceNameProvider;
    private final MessageBus messageSender;
    private final Context context;
    /**
     * Makes reports alternate: onDenied reports only when the last report was not a denial, and
     * onGranted only after a reported denial. Repeated calls of either therefore send once.
     */
    private boolean revokeReported;

    @Inject
    public PermissionStateReporter(Context context, ConnectionSettings connSettings, MessageBus messageBus) {
        this.deviceNameProvider = connSettings;
        this.messageSender = messageBus;
        this.context = context;
        this.revokeReported = false;
    }

    @Override
    public void onGranted() {
        if (revokeReported) {
            revokeReported = false;
            // An absent device name becomes an empty string before substitution.
            String name = deviceNameProvider.getDeviceName().or(EMPTY_STRING);
            String msg = context.getString(R.string.str_report_user_granted_permissions).replace("%DeviceName%", name);
            messageSender.send(DsMessage.create(msg, LogEventType.CUSTOM_MESSAGE));
        }
    }

    @Override
    public void onDenied() {
        if (!revokeReported) {
            revokeReported = true;
            String name = deviceNameProvider.getDeviceName().or(EMPTY_STRING);
            String msg = context.getString(R.string.str_report_user_revoked_permissions).replace("%DeviceName%", name);
            messageSender.send(DsMessage.create(msg, LogEventType.CUSTOM_MESSAGE));
        }
    }
}
