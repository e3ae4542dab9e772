/*
 * Script command that builds an intent whose action is the first argument, with a "command" extra
 * from the second and an optional "data" extra from the third, then sends it through IntentSender
 * using the injected context. Fewer than two arguments fail, and arguments after the third are
 * ignored.
 */
package commands;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.IntentSender;

/**
 * Sends an intent with the given action and extras
 */
public class SendInfoCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(SendInfoCommand.class);
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_DATA = "data";
    private static final int MIN_ARGUMENTS = 2;
    public static final String commandName = "sendinfo";
    private final Context context;

    @Inject
    SendInfoCommand(final Context context) {
        this.context = context;
    }

    private static ScriptResult printUsageError() {
        LOG.error("Command should be in the format sendInfo <action> <command> <data>");
        return ScriptResult.FAILED;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length < MIN_ARGUMENTS) {
            return printUsageError();
        }

        String action = args[0];
        String command = args[1];


        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_COMMAND, command);

        if (args.length > 2) {
            // MIN_ARGUMENTS doubles as index 2, the third argument. That lines up with the
            // args.length > 2 test only while the constant stays 2.
            String data = args[MIN_ARGUMENTS];
            intent.putExtra(EXTRA_DATA, data);
        }

        IntentSender.send(context, intent);

        return ScriptResult.OK;
    }
}
