/*
 * Runs parsed script commands one after another, either on the calling thread or as tasks on the
 * injected idle ExecutorService. Each command is looked up by name in the handler map, and its
 * tokens are macro-expanded first unless its handler class carries RuntimeTypeMarkerC. Names
 * without a handler go to the fallback handler only when the options allow a DS report.
 * executeCommands holds the object lock for a whole list, so direct calls and pooled tasks never
 * interleave their commands. An atomic counter tracks queued and running pooled tasks, and a bus
 * message is posted when it drops back to zero.
 */
package app.script;

import app.macro.MacroExpander;
import app.messagebus.MessageBus;
import com.google.inject.Inject;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyScriptExecutor extends AbstractScriptExecutor implements ScriptRunner {
    private static final Logger logger = LoggerFactory.getLogger(LegacyScriptExecutor.class);
    private static final String INSTALL_PACKAGE_COMMAND = "installpackage";
    public static final String IDLE_EXECUTOR_SERVICE_NAME =
            "net.quaritor.mobicontrol.LEGACY_SCRIPT_EXECUTOR_IDLE_EXECUTOR_SERVICE";

    private final Map<String, CommandRunner> handlers;
    private final ScriptCommandHandler fallbackExecutor;
    private final ExecutorService executor;
    /**
     * Counts tasks submitted through submitTask that have not finished yet; runAndTrackIdle lowers
     * it and isIdle reads it.
     */
    private final AtomicLong activeCount = new AtomicLong();
    private final MacroExpander parameterEncoder;
    private final MessageBus serviceTracker;

    @Inject
    public LegacyScriptExecutor(@ScriptArgument Map<String, CommandRunner> handlers,
                                ScriptCommandHandler fallbackExecutor,
                                @IdleExecutor ExecutorService executor,
                                MacroExpander parameterEncoder,
                                MessageBus serviceTracker) {
        this.handlers = handlers;
        this.parameterEncoder = parameterEncoder;
        this.executor = executor;
        this.fallbackExecutor = fallbackExecutor;
        this.serviceTracker = serviceTracker;
    }

    private void submitTask(Runnable task) {
        // The count rises before the task is queued, so isIdle already reports false while the
        // task still waits for a thread.
        this.activeCount.incrementAndGet();
        this.executor.execute(() -> runAndTrackIdle(task));
    }

    private ScriptResult executeCommand(ScriptCommandDescriptor script) {
        CommandRunner commandRunner = this.handlers.get(script.getName());
        // The description is built before execution so the error log below can still name the
        // command when execute throws.
        String commandDescription = describeCommand(script.getName(), commandRunner.joinArguments(script.getArguments()));
        ScriptResult result;
        try {
            result = commandRunner.execute(script.getArguments());
        } catch (Exception e) {
            logger.error("Failed to exec script command: {}", commandDescription, e);
            result = ScriptResult.FAILED;
        }
        logger.debug("script command: {}, result: {}", commandDescription, result);
        return result;
    }

    private String describeCommand(String name, String paramString) {
        // Commands whose handler class carries RuntimeTypeMarkerB are logged by name alone,
        // without their arguments.
        return getHandlerClass(name).isAnnotationPresent(RuntimeTypeMarkerB.class) ? name : name + " " + paramString;
    }

    private static int positionOf(ScriptPlayer currentScriptRecorder) {
        // Returning -1 with no recorder lets every position, which starts at 1, pass the skip
        // check in executeCommands.
        return currentScriptRecorder == null ? -1 : currentScriptRecorder.getPosition();
    }

    private Class<? extends CommandRunner> getHandlerClass(String commandName) {
        return this.handlers.get(commandName).getClass();
    }

    private ScriptResult executeFallback(ScriptCommandDescriptor cmd, ScriptRunOptions options) {
        // With the ScriptRunOptions defaults isSendDsReport is true, so executeBatch and run send
        // unknown command names to the fallback handler.
        if (options.isSendDsReport()) {
            return this.fallbackExecutor.execute(cmd);
        }
        logger.error("Unsupported script command : {}", cmd.getName());
        return ScriptResult.FAILED;
    }

    private void executeSource(String command, ScriptRunOptions options) {
        ScriptResult result = executeCommands(ScriptCommandParser.parse(command), options);
        ScriptResultCallback scriptResultHandler = options.getScriptResultHandler();
        scriptResultHandler.onResult(result);
    }

    private void runAndTrackIdle(Runnable task) {
        try {
            task.run();
        } finally {
            // The decrement sits in finally so a throwing task still lowers the count. The idle
            // message goes out each time the count reaches zero or below, that is, after the last
            // outstanding task ends.
            if (this.activeCount.decrementAndGet() <= 0) {
                this.serviceTracker.sendMessage(IDLE_EXECUTOR_SERVICE_NAME);
            }
        }
    }

    private void executeAndReply(ScriptCommandDescriptor script, ScriptResultCallback resultHandler) {
        resultHandler.onResult(executeBatch(Collections.singletonList(script)));
    }

    private ScriptResult executeSingle(ScriptCommandDescriptor script, ScriptRunOptions options) {
        logger.debug("script command: {} - begin", script.getName());
        // Expansion rewrites the descriptor's tokens in place before the handler lookup, so
        // unknown commands reach the fallback already expanded.
        prepareParameters(script);
        if (this.handlers.containsKey(script.getName())) {
            return executeCommand(script);
        }
        return executeFallback(script, options);
    }

    private void prepareParameters(ScriptCommandDescriptor script) {
        String commandName = script.getName();
        // Tokens are expanded for unknown names and for handlers without RuntimeTypeMarkerC; only
        // a registered handler with that marker receives raw tokens.
        if (!this.handlers.containsKey(commandName) || !getHandlerClass(commandName).isAnnotationPresent(RuntimeTypeMarkerC.class)) {
            for (int i = 0; i < script.getTokenCount(); i++) {
                script.setToken(i, this.parameterEncoder.expand(script.getToken(i)));
            }
        }
    }

    private static void reportPosition(ScriptPlayer currentScriptRecorder, int positionToSeek) {
        if (currentScriptRecorder != null) {
            currentScriptRecorder.seekTo(positionToSeek);
        }
    }

    @Override
    public void runWithListener(ScriptCommandDescriptor cmd, ScriptResultCallback scriptResultHandler) {
        submitTask(() -> executeAndReply(cmd, scriptResultHandler));
    }

    @Override
    public void dispatch(String command, ScriptRunOptions options) {
        submitTask(() -> executeSource(command, options));
    }

    @Override
    public ScriptResult run(ScriptCommandDescriptor cmd) {
        return executeBatch(Collections.singletonList(cmd));
    }

    @Override
    public ScriptResult executeScript(String command, ScriptRunOptions options) {
        if (options.isAvoidPackageInstallation()) {
            // Removes every occurrence of the text installpackage from the raw script before
            // parsing, wherever it appears.
            command = command.replace(INSTALL_PACKAGE_COMMAND, "");
        }
        List parseScript = ScriptCommandParser.parse(command);
        return executeCommands(parseScript, options);
    }

    public synchronized ScriptResult executeBatch(List<ScriptCommandDescriptor> commands) {
        return executeCommands(commands, ScriptRunOptions.defaultInstance);
    }

    public synchronized ScriptResult executeCommands(List<ScriptCommandDescriptor> commands, ScriptRunOptions options) {
        // An empty list only logs a warning. The result is then FAILED, or OK when
        // isFailIfAnyCommandFailed is set, because nothing cleared allSuccessful.
        if (commands.isEmpty()) {
            logger.warn("- received empty script message!");
        }
        ScriptPlayer currentScriptRecorder = options.getRecorder();
        ScriptResult last = ScriptResult.FAILED;
        boolean allSuccessful = true;
        int position = 0;
        for (ScriptCommandDescriptor cmd : commands) {
            position++;
            // Positions are 1-based and a command runs only while the recorder reports a lower
            // position. For a four-command list with a recorder at 2, the first two are skipped,
            // then the recorder is seeked to 3 and the third runs.
            if (positionOf(currentScriptRecorder) < position) {
                reportPosition(currentScriptRecorder, position);
                ScriptResult last2 = executeSingle(cmd, options);
                last = last2;
                // A stop result returns at once, skipping the remaining commands, stopListener and
                // the fail-if-any rule.
                if (last2.shouldStopExecution()) {
                    return last;
                }
                allSuccessful &= last.isSuccessful();
            }
        }
        stopListener(currentScriptRecorder);
        // With this flag the answer is OK only if every executed command succeeded; skipped
        // commands do not count. Otherwise the last executed result wins, and it is FAILED if
        // nothing ran.
        if (options.isFailIfAnyCommandFailed()) {
            return allSuccessful ? ScriptResult.OK : ScriptResult.FAILED;
        }
        return last;
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }

    public boolean isIdle() {
        return this.activeCount.get() <= 0;
    }
}
