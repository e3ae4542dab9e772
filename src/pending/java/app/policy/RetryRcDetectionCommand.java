/*
 * Script command that asks the native screen engine to retry RC detection. When the retry
 * succeeds, it posts a SEND_DEVICEINFO message on the message bus; a failed retry returns FAILED
 * without sending anything.
 */
package app.policy;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.control.MessageType;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;

import display.DisplayException;

import net.quaritor.mobicontrol.remotecontrol.NativeScreenEngineWrapper;

public class RetryRcDetectionCommand implements CommandRunner {
    public static final String RETRY_COMMAND_NAME = "retryrcdetection";

    private final Provider<NativeScreenEngineWrapper> screenEngineProvider;
    private final MessageBus messageSender;

    @Inject
    public RetryRcDetectionCommand(final Provider<NativeScreenEngineWrapper> screenEngineProvider,
                                   final MessageBus messageSender) {
        this.screenEngineProvider = screenEngineProvider;
        this.messageSender = messageSender;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        try {
            // The engine is fetched from the provider on every execution rather than once at
            // construction.
            final boolean retryResult = screenEngineProvider.get()
                    .retryRcDetection();
            if (retryResult) {
                messageSender.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());
            }

            return (retryResult) ? ScriptResult.OK : ScriptResult.FAILED;
        } catch (DisplayException | MessageBusException error) {
            // Display and message bus failures are wrapped in ShebangException, so a successful
            // retry followed by a failed send surfaces as an error rather than OK.
            throw new ShebangException(error);
        }
    }
}
