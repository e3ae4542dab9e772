package lockdown.apps;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import lockdown.LockdownConstants2;
import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command {@code enable_release_speed_control N}: N other than 0 shows the kiosk's speed
 * release floating button (N is stored as its threshold time), 0 hides it. The kiosk screen is
 * told through the floating button message.
 */
public class ReleaseSpeedControlCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(ReleaseSpeedControlCommand.class);

    private final LockdownSettingsStore lockdownSettings;
    private final MessageBus messageBus;

    @Inject
    public ReleaseSpeedControlCommand(LockdownSettingsStore lockdownSettings, MessageBus messageBus) {
        this.lockdownSettings = lockdownSettings;
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (arguments == null || arguments.length != 1) {
            LOG.error("enable_release_speed_control takes one argument");
            return ScriptResult.FAILED;
        }
        final int value;
        try {
            value = Integer.parseInt(arguments[0].trim());
        } catch (NumberFormatException e) {
            LOG.error("enable_release_speed_control: not a number [{}]", arguments[0]);
            return ScriptResult.FAILED;
        }
        lockdownSettings.setFloatingButtonSettings(value);
        messageBus.sendMessage(Message2.create(Messages.BroadcastAction2.FLOATING_BUTTON_ACTION,
                value != 0 ? LockdownConstants2.SHOW_FLOATING_BUTTON : LockdownConstants2.HIDE_FLOATING_BUTTON));
        return ScriptResult.OK;
    }
}
