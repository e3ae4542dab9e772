/*
 * Script command that turns device administration on or off based on an integer first argument. A
 * value of 1 sends an already-activated message on the bus when admin is active, and otherwise
 * adds an admin notification. Any other integer posts a disable request to the injected Handler. A
 * missing or non-integer argument fails. OK is returned once the action is dispatched, before a
 * posted disable has run.
 */
package commands;

import android.content.Context;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ParseUtils;
import app.util2.StringUtils;

import net.quaritor.mobicontrol.admin.DeviceAdminException;
import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;

/**
 * __devadmin command.
 * <p>
 * Parameter : operation type (1=on, otherwise off)
 */
public class DeviceAdminCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceAdminCommand.class);
    public static final String COMMAND_NAME = "__devadmin";
    private static final int ENABLE_ACTION = 1;
    private final DeviceAdministrationManager deviceAdminManager;
    private final DeviceAdminNotificationManager adminNotificationManager;
    private final MessageBus messenger;
    private final Context context;
    private final Handler handler;

    @Inject
    DeviceAdminCommand(final DeviceAdministrationManager deviceAdminManager,
            DeviceAdminNotificationManager adminNotificationManager, MessageBus messenger, Context context, Handler handler) {
        this.deviceAdminManager = deviceAdminManager;
        this.adminNotificationManager = adminNotificationManager;
        this.messenger = messenger;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        final int argumentsCount = args.length;
        // A missing argument fails here, so the args[0] reads below cannot go out of bounds.
        if (argumentsCount < 1) {
            LOG.error("privateDeviceAdmin: too few arguments. args count[{}] ", argumentsCount);
            return ScriptResult.FAILED;
        }

        // The argument is normalized before parsing. When parsing yields no value, the else branch
        // below logs the normalized text and returns FAILED.
        final Optional<Integer> actionType = ParseUtils.parseInt(StringUtils.normalize(args[0]));

        if (actionType.isPresent()) {
            // Only exactly 1 enables admin. Any other integer, such as 0, 2 or -1, takes the
            // disable branch.
            if (actionType.get() == ENABLE_ACTION) {
                // If device admin is already active - just display a message instead of adding a notification
                if (deviceAdminManager.isAdminActive()) {
                    messenger.send(DsMessage.create(context.getString(R.string.str_pending_device_admin_already_activated),
                            LogEventType.CUSTOM_MESSAGE));
                } else {
                    adminNotificationManager.addNotification();
                }
            } else {
                // Disabling is posted to the handler rather than run inline, so execute returns OK
                // before disableAdmin runs. A DeviceAdminException from it is only logged and
                // never changes the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deviceAdminManager.disableAdmin();
                        } catch (DeviceAdminException e) {
                            LOG.error("Error disabling admin mode", e);
                        }
                    }
                });
            }
            return ScriptResult.OK;
        } else {
            LOG.error("Invalid parameter format, 0 or 1 expected. value={}", StringUtils.normalize(args[0]));
            return ScriptResult.FAILED;
        }

    }
}
