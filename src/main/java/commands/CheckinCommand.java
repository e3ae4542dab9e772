/*
 * Script command that asks, over the message bus, for device info to be sent, with the check-in
 * flag set in the bundle. A first argument of "full" selects the full form; anything else selects
 * the partial snapshot form. The result is always OK.
 */
package commands;

import javax.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class CheckinCommand implements CommandRunner {
    public static final String commandName = "checkin";
    private static final String fullMode = "full";
    public static final String CHECKIN_FLAG_KEY = "isCheckinCommand";
    private final MessageBus messageBus;

    @Inject
    public CheckinCommand(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public ScriptResult execute(String[] args) {
        MessageBundle data = new MessageBundle();
        data.putBoolean(CHECKIN_FLAG_KEY, true);
        // The length check comes first so that an empty argument list falls to the partial case
        // instead of throwing. The match is case-sensitive, so "FULL" also gives a partial
        // snapshot.
        if (args.length > 0 && fullMode.equals(args[0])) {
            messageBus.send(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO", data));
        } else {
            messageBus.send(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO", "partial_snapshot", data));
        }
        return ScriptResult.OK;
    }
}
