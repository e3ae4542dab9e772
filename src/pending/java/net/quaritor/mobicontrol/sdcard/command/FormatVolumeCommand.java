/*
 * Handles the format_volume script command. It takes the first argument as a mount path and queues
 * formatting of that path on the execution pipeline, with hints and remounting enabled. It returns
 * OK at once, so the script result only means the task was queued. The actual outcome arrives
 * later on the message bus as a custom message carrying the succeeded or failed text.
 */
package net.quaritor.mobicontrol.sdcard.command;

import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.resources5.ResourceIds;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;
import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * $format_volume command. The formatting runs on the execution pipeline.
 */
public class FormatVolumeCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(FormatVolumeCommand.class);

    public static final String NAME = "format_volume";

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final Pipeline executionPipeline;
    private final PlusExtMountFormatter extMountFormatter;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public FormatVolumeCommand(
            final Context context,
            final Pipeline executionPipeline,
            final PlusExtMountFormatter extMountFormatter,
            final MessageBus messageBus) {
        this.executionPipeline = executionPipeline;
        this.extMountFormatter = extMountFormatter;
        this.messageBus = messageBus;
        this.context = context;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        // An empty argument array fails at once; any arguments after the first are ignored.
        if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Mount path not specified!");
            return ScriptResult.FAILED;
        }

        // Trimmed so whitespace around the path in the script does not become part of the file
        // path.
        final String mountPath = arguments[0].trim();

        executionPipeline.execute(new SimpleTask<Object, Throwable>() {

            @Override
            protected void executeInternal() throws Throwable {
                boolean actionResult = false;
                try {
                    actionResult = extMountFormatter.formatExternalStorage(mountPath, true, true);
                } catch (final Throwable e) {
                    LOGGER.info("Format volume {} operation completed, result={}", mountPath, false);
                    messageBus.sendMessage(DsMessage.make(context.getString(ResourceIds.formatVolumeFailed, mountPath),
                            LogEventType.CUSTOM_MESSAGE));

                    throw e;
                }

                // Reached only when the formatter returned normally; a false result, for example
                // when the volume stayed mounted, sends the failed text.
                LOGGER.info("Format volume {} operation completed, result={}", mountPath, actionResult);
                messageBus.sendMessage(DsMessage.make(
                        context.getString(actionResult ? ResourceIds.formatVolumeSucceeded : ResourceIds.formatVolumeFailed, mountPath),
                        LogEventType.CUSTOM_MESSAGE));
            }
        });

        return ScriptResult.OK;
    }
}
