/*
 * Keeps a queue of script commands that started and re-runs queued ones when the startup message
 * arrives. onCommandWithArgs marks a command running and queues a retry record with zero retries.
 * onCommand removes that command from both the running set and the queue, then moves on to the
 * next record. The wipe message clears all tracking, and state changes are synchronized on the
 * instance.
 */
package app.script;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready"),
        @Subscription("net.sotimobicontrol.POST_AGENT_WIPE")
})
public final class RetryingScriptRunner implements MessageReceiver, CommandListener {

    private static final Logger LOG = LoggerFactory.getLogger(RetryingScriptRunner.class);

    // A record whose retry count has reached this value is dropped instead of rerun, so each
    // command is retried at most once.
    private static final int MAX_RETRIES = 1;

    public static final Companion Companion = new Companion();

    private final ScriptRunner legacyScriptExecutor;

    private final ScriptRetryQueue scriptRetryStorage;

    // commands that are currently running
    private final Set<String> runningCommands;

    public static final class Companion {


        private Companion() {
        }
    }
    @Inject
    public RetryingScriptRunner(ScriptRunner legacyScriptDirectExecutor, ScriptRetryQueue scriptRetryStorage) {
        this.legacyScriptExecutor = legacyScriptDirectExecutor;
        this.scriptRetryStorage = scriptRetryStorage;
        this.runningCommands = new LinkedHashSet<>();
    }

    // After the record is removed, the next queued record is tried, so one pass can abandon
    // several records in turn.
    private void abandonRetry(RetryRecord retryRecord) {
        LOG.warn("Retrying {} {} times did not help. Aborting", retryRecord.getCommand(), MAX_RETRIES);
        final boolean wasRemoved = scriptRetryStorage.removeByCommand(retryRecord.getCommand());
        if (wasRemoved) {
            retryNextCommand();
        } else {
            Preconditions.fail("could not remove " + retryRecord.getCommand() + " from retry queue");
        }
    }

    private synchronized void clearRetries() {
        runningCommands.clear();
        scriptRetryStorage.clear();
    }

    private void retryInterruptedCommand(RetryRecord retryRecord) {
        LOG.warn("Retrying interrupted command {}", retryRecord.getCommand());
        // The count is raised before the rerun starts, so the next pass that finds this record
        // still queued abandons it.
        final boolean wasIncremented = scriptRetryStorage.incrementRetries(retryRecord);
        if (wasIncremented) {
            // the command name followed by its arguments
            final String[] arguments = retryRecord.getArguments();
            // Rebuilds the full command line with the command name in slot 0; for example, command
            // wifi with arguments [on] becomes [wifi, on].
            final String[] commandLine = new String[arguments.length + 1];
            commandLine[0] = retryRecord.getCommand();
            System.arraycopy(arguments, 0, commandLine, 1, arguments.length);
            // The rerun's listener only logs whether it succeeded.
            legacyScriptExecutor.runWithListener(
                    new ScriptCommandDescriptor(Arrays.asList(commandLine)),
                    result -> logResult(result));
        } else {
            Preconditions.fail("could not increment " + retryRecord.getCommand() + " retry count");
        }
    }

    private static final void logResult(ScriptResult result) {
        LOG.debug("Script result success = {}", result.isSuccessful());
    }

    private synchronized void retryNextCommand() {
        final RetryRecord retryRecord = scriptRetryStorage.first();

        if (retryRecord != null) {
            // Worked case: a record queued with count 0 is rerun and raised to 1; if it is still
            // first on a later pass, 1 reaches MAX_RETRIES and it is abandoned.
            if (retryRecord.getRetryCount() >= MAX_RETRIES) {
                abandonRetry(retryRecord);
            } else {

                // A command still marked running is left queued and not started twice, and no
                // other record is tried on this pass.
                if (runningCommands.contains(retryRecord.getCommand())) {
                    LOG.debug("{} is already running. No need to retry now", retryRecord.getCommand());
                } else {
                    retryInterruptedCommand(retryRecord);
                }
            }
        }
    }

    @Override
    public synchronized void onCommand(ScriptCommand script) {
        // Removal is by name, so all tracking for that command name is dropped whatever its
        // arguments were.
        runningCommands.remove(script.getCommand());
        scriptRetryStorage.removeByCommand(script.getCommand());
        retryNextCommand();
    }

    @Override
    public synchronized void onCommandWithArgs(ScriptCommand script, String[] arguments) {
        runningCommands.add(script.getCommand());
        scriptRetryStorage.enqueue(new RetryRecord(script.getCommand(), arguments, 0, System.currentTimeMillis()));
    }

    @Override
    public void receive(Message2 message) {
        String topic = message.getTopic();

        // The hash values only pre-select a case and the equals check decides; any topic that
        // matches neither falls through to the warning.
        switch (topic.hashCode()) {
            case 569287420:
                if (topic.equals("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready")) {
                    retryNextCommand();
                    return;
                }
                break;
            case -1486305404:
                if (topic.equals("net.sotimobicontrol.POST_AGENT_WIPE")) {
                    clearRetries();
                    return;
                }
                break;
        }

        LOG.warn("unhandled message {}", message);
    }
}
