/*
 * Script command that pairs its arguments into key-value entries and sends them as an
 * integrated-application-snapshot notify message, flagged as a request, when a device id is
 * available. An odd argument count fails. With no device id nothing is sent, but the result is
 * still OK.
 */
package commands;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.ConnectionSettings;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.KeyValueStore;
import comm.messages.CommMessageSender;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;
import net.quaritor.comm.CommMsg;

/**
 * Sends the given identifier/message pairs to the DS as an integrated application snapshot notification.
 */
public class SendDsMessageCommand implements CommandRunner {

    private static final Logger LOG = LoggerFactory.getLogger(SendDsMessageCommand.class);
    public static final String commandName = "senddsmessage";
    private final CommMessageSender messageSender;
    private final ConnectionSettings deviceInfoProvider;

    @Inject
    SendDsMessageCommand(CommMessageSender messageSender, ConnectionSettings deviceInfoProvider) {
        this.messageSender = messageSender;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    private static ScriptResult printUsageError() {
        LOG.error("command should be in the format SendDsMessageCommand <identifier> <message>");
        return ScriptResult.FAILED;
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Zero arguments pass this check, because 0 is even, and lead to an empty store.
        if (args.length % 2 != 0) {
            return printUsageError();
        }

        final KeyValueStore keyValues = new KeyValueStore();

        // Steps by two; the even count guarantees args[i + 1] exists. {"id", "msg", "id2", "m2"}
        // gives the entries id=msg and id2=m2.
        for (int i = 0; i < args.length - 1; i += 2) {
            keyValues.putString(args[i], args[i + 1]);
        }

        final Optional<String> deviceId = deviceInfoProvider.getDeviceId();
        if (deviceId.isPresent()) {
            CommMsg commMsg = new NotifyMessage(deviceId.get(), keyValues, NotifyType.INTEGRATED_APPLICATION_SNAPSHOT);
            // The request flag is set before the message is handed to the sender.
            commMsg.setRequestFlag();
            messageSender.send(commMsg);
        }

        return ScriptResult.OK;
    }
}
