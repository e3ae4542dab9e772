/*
 * Script command that parses its second argument as an intent URI and, depending on the
 * first-argument flag matched ignoring case, starts it as an activity through
 * ApplicationStartManager, starts it as a service, or broadcasts it. A bad URI is logged and also
 * sent on the message bus as a warning. An unknown flag or any other exception is only logged. All
 * of these return FAILED through printUsageError.
 */
package commands;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;
import ds.message.LogLevel;

/**
 * Command for sending an intent
 */
public class SendIntentCommand implements CommandRunner {
    public static final String commandName = "sendintent";

    private static final String ACTIVITY_FLAG = "-a";
    private static final String SERVICE_FLAG = "-s";
    private static final String BROADCAST_FLAG = "-b";

    private static final int MIN_ARGUMENTS = 2;


    private static final Logger LOG = LoggerFactory.getLogger(SendIntentCommand.class);
    private final Context context;
    private final ApplicationStartManager appStartManager;
    private final MessageBus messageBus;

    @Inject
    SendIntentCommand(final Context context, final ApplicationStartManager appStartManager, MessageBus messageBus) {
        this.context = context;
        this.appStartManager = appStartManager;
        this.messageBus = messageBus;
    }

    private static ScriptResult printUsageError() {
        LOG.error("command expects two parameters: <-a | -s | -b> <intent-uri>");
        return ScriptResult.FAILED;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length < MIN_ARGUMENTS) {
            return printUsageError();
        }
        String flag = args[0];
        String intentUri = args[1];

        final Intent intent;
        try {
            // Parsing happens before the flag is checked, so a malformed URI fails with the syntax
            // warning even when the flag is also wrong.
            intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            if (ACTIVITY_FLAG.equalsIgnoreCase(flag)) {
                // FLAG_ACTIVITY_NEW_TASK allows an activity to start from a context that is not an
                // activity, and EXCLUDE_FROM_RECENTS keeps the new task out of the recent-apps
                // list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                appStartManager.startApplication(context, intent);
            } else if (SERVICE_FLAG.equalsIgnoreCase(flag)) {
                context.startService(intent);
            } else if (BROADCAST_FLAG.equalsIgnoreCase(flag)) {
                context.sendBroadcast(intent);
            } else {
                // An unknown flag logs this line and then the usage line.
                LOG.error("wrong command usage:");
                return printUsageError();
            }
        } catch (URISyntaxException e) {
            String message;
            LOG.error("Exception {}:", URISyntaxException.class.getSimpleName(), e);
            message = context.getString(R.string.error_script_syntax, e.getMessage());
            messageBus.send(DsMessage.create(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
            return printUsageError();
        } catch (Exception e) {
            LOG.error("command failed :", e);
            return printUsageError();
        }
        return ScriptResult.OK;
    }
}
