/*
 * Script command that turns the logcat prune (chatty) filter off or back on by running the logcat
 * tool. 'disable' saves the current filter, read from `logcat -p`, into settings storage and then
 * sets an empty filter with `logcat -P`. 'restore' applies the saved filter again and removes it
 * from storage only if that succeeds. The stored value is the only state the two paths share. A
 * disable without --force fails and changes nothing when a value is already saved.
 */
package commands;

import com.google.inject.Inject;

import app.util2.StreamUtils;
import app.util2.StringUtils;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.script.CommandRunner;
import app.script.ScriptResult;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChattyFilterCommand implements CommandRunner {
    public static final String COMMAND_NAME = "chattyfilter";
    private static final String DISABLE_ARG = "disable";
    private static final String RESTORE_ARG = "restore";
    private static final String FORCE_FLAG = "--force";
    private static final Logger LOG = LoggerFactory.getLogger(ChattyFilterCommand.class);
    /**
     * Holds the filter captured before disabling; while it is present, a disable without --force
     * is refused.
     */
    private static final SettingsKey FILTER_KEY = SettingsKey.of("ChattyFilterCommand", "Filter");

    private final SettingsStorage storage;

    @Inject
    public ChattyFilterCommand(final SettingsStorage storage) {
        this.storage = storage;
    }

    private static boolean setChattyFilter(final String filterValue) {
        try {
            final Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-P", filterValue});

            try {
                // Success is judged only by logcat writing nothing but whitespace to stderr; the
                // exit code is not checked.
                return StringUtils.isBlank(StreamUtils.readText(process.getErrorStream(), "UTF-8"));
            } finally {
                // The child process is destroyed whether or not reading its output succeeded.
                process.destroy();
            }
        } catch (InterruptedIOException e) {
            LOG.warn("Thread interrupted while setting filter", e);
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            LOG.error("Failed to disable chatty", e);
        }

        return false;
    }

    private static String readLogcatFilter() throws IOException {
        final Process process = Runtime.getRuntime().exec("logcat -p");

        try {
            // Trimmed so the saved filter carries no trailing newline from the logcat output.
            return StreamUtils.readText(process.getInputStream(), "UTF-8").trim();
        } finally {
            process.destroy();
        }
    }

    private boolean restorePreviousFilter() {
        final String previousFilter = storage.get(FILTER_KEY).asString().orNull();

        if (previousFilter == null) {
            LOG.warn("Previous filter not found");

            return false;
        }

        // If applying the filter fails, the saved value is kept, so restore can be retried.
        if (setChattyFilter(previousFilter)) {
            storage.remove(FILTER_KEY);

            return true;
        }

        return false;
    }

    private boolean disableChatty(final boolean force) {
        try {
            // don't set previous filter unless forced, if there is already one stored
            if (force || storage.get(FILTER_KEY).isNull()) {
                // The current filter is saved before it is cleared; if reading it throws, nothing
                // is stored and the filter is not changed.
                storage.put(FILTER_KEY, StorageValue.of(readLogcatFilter()));

                // If this fails, the saved value stays in storage, so a later disable without
                // --force is refused until restore succeeds.
                return setChattyFilter("");
            }
        } catch (InterruptedIOException e) {
            LOG.warn("Thread interrupted while getting filter", e);
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            LOG.error("IOException thrown", e);
        }

        return false;
    }

    /** @param params if FORCE_FLAG specified then first argument then one of commands(DISABLE_ARG, RESTORE_ARG); */
    @Override
    public ScriptResult execute(final String[] params) {
        boolean result = false;
        // params needs at least one element, and two when --force leads, or the result is FAILED. The
        // flag and the command words are case-sensitive.
        final int offset = params.length > 0 && FORCE_FLAG.equals(params[0]) ? 1 : 0;

        if (params.length <= offset) {
            LOG.error("Invalid arguments");
        } else if (DISABLE_ARG.equals(params[offset])) {
            // An offset of 1 means --force came first, which permits overwriting a saved filter.
            result = disableChatty(offset != 0);
        } else if (RESTORE_ARG.equals(params[offset])) {
            result = restorePreviousFilter();
        } else {
            LOG.error("Invalid arguments");
        }

        return (result) ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
