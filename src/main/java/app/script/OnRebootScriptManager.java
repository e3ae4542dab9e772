/*
 * Runs stored scripts from the scripts directory and prepares on-reboot scripts by taking out
 * restart commands. Each run reads the file and builds ScriptRunOptions with the file name as
 * source and the callback as result handler. It then hands the script to a ScriptService fetched
 * from the provider, through dispatch for background runs or executeScript for runs that need a
 * result. load checks a script before a reboot run. JavaScript that calls reboot is refused, and a
 * legacy script with valid reset commands is rewritten into a temporary copy, which removeScript
 * later deletes.
 */
package app.script;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.FileUtils2;
import app.util2.StreamUtils;
import comm.messages.LogEventType;
import device.control.RestartCommand;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import eventlog.EventLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnRebootScriptManager implements ScriptStorage {

    private static final Logger LOG = LoggerFactory.getLogger(OnRebootScriptManager.class);
    /**
     * Appended to a rewritten script's name; removeScript deletes only names ending with this
     * suffix, so it never removes an original script.
     */
    private static final String ON_REBOOT_TEMP_SUFFIX = ".onReboot.temp";
    private final PathProvider pathProvider;
    private final Provider<ScriptService> scriptExecutorProvider;
    private final EventLogger errorReporter;
    private final MessageBus messageSender;
    private final StringRetriever messageResolver;
    private final BusMessageFactory statusReporter;

    @Inject
    public OnRebootScriptManager(final PathProvider pathProvider,
                          final Provider<ScriptService> scriptExecutorProvider,
                          final EventLogger errorReporter,
                          final MessageBus messageSender,
                          final StringRetriever messageResolver,
                          final BusMessageFactory statusReporter) {
        this.pathProvider = pathProvider;
        this.scriptExecutorProvider = scriptExecutorProvider;
        this.errorReporter = errorReporter;
        this.messageSender = messageSender;
        this.messageResolver = messageResolver;
        this.statusReporter = statusReporter;
    }

    private void writeScriptFile(final String fileName, final String command) throws IOException {
        // Plain string concatenation, so the directory string must already end with a path
        // separator.
        final String onRebootScriptPath = pathProvider.getScriptsDirectory() + fileName;
        // Any existing file of that name is deleted first, so the new text replaces it completely.
        if (FileUtils2.fileExists(onRebootScriptPath)) {
            FileUtils2.deletePath(onRebootScriptPath);
        }
        StreamUtils.writeText(command, new File(onRebootScriptPath));
    }

    private void executeFile(final File file, final ScriptResultCallback callback) {
        LOG.debug("executing the script, file:{}", file.getPath());

        // A missing file fails at once through the callback; an existing one is run in the
        // background.
        if (file.exists()) {
            runScript(file, callback, true);
        } else {
            LOG.error("file doesn't exists [{}]", file.getPath());
            callback.onResult(ScriptResult.FAILED);
        }
    }

    private ScriptResult runScript(final File file, final ScriptResultCallback callback, final boolean isBackground) {
        final String path = file.getPath();
        // Stays null after a successful background dispatch, so the callback is not called here;
        // the result then arrives through the handler set in the options.
        ScriptResult scriptResult = null;

        try {
            final String script = FileUtils2.readText(path);
            LOG.debug("script is loaded, executing..");

            final ScriptRunOptions options = new ScriptRunOptions.Builder()
                    .withSourceName(file.getName())
                    .withScriptResultHandler(callback)
                    .build();

            // Background runs hand off through dispatch and get no result here; foreground runs
            // take the return value of executeScript.
            if (isBackground) {
                scriptExecutorProvider.get().dispatch(script, options);
            } else {
                scriptResult = scriptExecutorProvider.get().executeScript(script, options);
            }
        } catch (final FileNotFoundException e) {
            errorReporter.logError(messageResolver.resolve(StringKey.ERROR_FILE_NOT_FOUND, path));
            LOG.error("script file not found:{}", path, e);

            scriptResult = ScriptResult.FAILED;
        } catch (final IOException e) {
            LOG.error("Exception: ", e);
            errorReporter.logError(messageResolver.resolve(StringKey.ERROR_FILE_IO, path));

            scriptResult = ScriptResult.NOT_EXECUTABLE;
        } catch (final Exception e) {
            LOG.error("failed to parse the script file {}:", path, e);
            errorReporter.logError(messageResolver.resolve(StringKey.ERROR_FILE_IO, path));

            scriptResult = ScriptResult.FAILED;
        }

        // Error results reach the callback even on the background path; a foreground result is
        // both passed to the callback and returned.
        if (scriptResult != null) {
            callback.onResult(scriptResult);
        }

        return scriptResult;
    }

    private ScriptResult runFileForResult(final File file) {
        LOG.debug("executing the script, file: {}", file.getPath());

        if (file.exists()) {
            // Synchronous run with the no-op callback, so the result is available only as the
            // return value.
            return runScript(file, NoOpScriptResultCallback.NO_OP, false);
        } else {
            LOG.error("file doesn't exist [{}]", file.getPath());
            return ScriptResult.FAILED;
        }
    }

    private Optional<String> checkRebootCommand(final String script, final String fileName) {
        // JavaScript that calls the reboot function is not rewritten: a warning goes on the
        // message bus and absent is returned instead of the file name.
        if (script.contains("mobicontrol.device.reboot()")) {
            messageSender.send(statusReporter.createMessageWithLevel(
                    messageResolver.resolve(StringKey.REBOOT_COMMAND_FAILURE),
                    LogEventType.SCRIPT_COMMAND_UNSUPPORTED,
                    LogLevel.WARN));

            return Optional.absent();
        }

        return Optional.of(fileName);
    }

    private Optional<String> rewriteRebootScript(final String script, final String fileName) throws IOException {
        final StringBuilder solidScriptBuilder = new StringBuilder();
        // Splits only on CRLF, so a script with bare LF line breaks is treated as one line; kept
        // lines are rejoined with CRLF.
        final String[] scriptLines = script.split("\\r\\n");
        boolean detectedUnsupportedCommand = false;

        for (final String line : scriptLines) {
            // Substring test, so any line mentioning reset is parsed, but only a line whose first
            // parsed command has valid restart arguments is dropped; all other lines are kept
            // verbatim.
            if (line.contains("reset")) {
                final List<ScriptCommandDescriptor> descriptors = ScriptCommandParser.parse(line);
                final ScriptCommandDescriptor descriptor = descriptors.get(0);
                final String[] args = descriptor.getArguments();

                if (!RestartCommand.isValidResetArgs(args)) {
                    solidScriptBuilder.append(line).append("\r\n");
                } else {
                    detectedUnsupportedCommand = true;
                }
            } else {
                solidScriptBuilder.append(line).append("\r\n");
            }
        }

        // Example: for foo.txt with a valid reset line, the remaining lines are written to
        // foo.txt.onReboot.temp and that name is returned; without such a line the original name
        // is returned and nothing is written.
        if (detectedUnsupportedCommand) {
            messageSender.send(statusReporter.createMessageWithLevel(
                    messageResolver.resolve(StringKey.REBOOT_COMMAND_FAILURE),
                    LogEventType.SCRIPT_COMMAND_UNSUPPORTED, LogLevel.WARN));

            final String newName = fileName + ON_REBOOT_TEMP_SUFFIX;

            writeScriptFile(newName, solidScriptBuilder.toString());

            return Optional.of(newName);
        } else {
            return Optional.of(fileName);
        }
    }

    @Override
    public void saveFile(final File file) {
        executeFile(file, NoOpScriptResultCallback.NO_OP);
    }

    @Override
    public void respond(final String filePath, final ScriptResultCallback resultCallback) {
        // Resolves the name under the scripts directory and runs it in the background, reporting
        // failures to resultCallback.
        executeFile(new File(pathProvider.getScriptsDirectory() + filePath), resultCallback);
    }

    @Override
    public ScriptResult runCommand(final String filePath) {
        return runFileForResult(new File(pathProvider.getScriptsDirectory() + filePath));
    }

    @Override
    public void removeScript(final String fileName) {
        if (fileName.endsWith(ON_REBOOT_TEMP_SUFFIX)) {
            final String fullScriptPath = pathProvider.getScriptsDirectory() + fileName;
            if (FileUtils2.fileExists(fullScriptPath)) {
                FileUtils2.deletePath(fullScriptPath);
            }
        }
    }

    @Override
    public Optional<String> load(final String fileName) {
        try {
            final String script = FileUtils2.readText(pathProvider.getScriptsDirectory() + fileName);

            if (ScriptDispatcher.isJavaScript(script, fileName)) {
                return checkRebootCommand(script, fileName);
            } else {
                return rewriteRebootScript(script, fileName);
            }
        } catch (final Exception ex) {
            LOG.error("OnReboot script preprocessing failed: {}", ex.toString());
        }

        return Optional.absent();
    }

    @Override
    public void deleteScript(final String fileName) {
        respond(fileName, NoOpScriptResultCallback.NO_OP);
    }

    ScriptService getScriptExecutor() {
        return scriptExecutorProvider.get();
    }

}
