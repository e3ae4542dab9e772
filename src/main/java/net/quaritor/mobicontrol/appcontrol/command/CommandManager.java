/*
 * Stores the install arguments of each download id in its own settings section, together with a
 * paused flag. resume replays them as one "install" script command. Callers are expected to call
 * storeArguments and pause before resume, because resume does nothing unless the paused flag is
 * set. clean deletes the whole section. The class is marked as not thread safe.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import app.script.ScriptCommandDescriptor;
import app.script.LegacyScriptExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

/**
 * NOT THREAD SAFE
 */
@Singleton
public class CommandManager {
    private static final String SIZE_KEY = "size";
    /**
     * The index is appended to this string rather than formatted into it, giving keys such as
     * "argument-%d0". storeArguments and getInstallArguments build the key the same way, so they
     * must stay in step.
     */
    private static final String ARGUMENT_KEY = "argument-%d";
    /**
     * Formatted with the download id, so id "42" maps to section "CommandManager-42".
     */
    private static final String SECTION = "CommandManager-%s";
    private static final String PAUSE_KEY = "paused";

    private final Provider<LegacyScriptExecutor> commandExecutorProvider;
    private final SettingsStorage storage;

    @Inject
    public CommandManager(final Provider<LegacyScriptExecutor> commandExecutorProvider, final SettingsStorage storage) {
        this.commandExecutorProvider = commandExecutorProvider;
        this.storage = storage;
    }

    @SuppressWarnings({"checkstyle:MagicNumber", "PMD.PrematureDeclaration"})
    private String[] getInstallArguments(final String downloadId) {
        final SettingsKey sizeKey = SettingsKey.of(getSection(downloadId), SIZE_KEY);
        final Optional<Integer> sizeOptional = storage.getValue(sizeKey).asInteger();

        // A missing size reads as 0 and yields an empty array.
        final int size = sizeOptional.isPresent() ? sizeOptional.get() : 0;
        final String[] result = new String[size];

        for (int i = 0; i < size; i++) {
            // Calls get() on the Optional, so every index below size must have been written by
            // storeArguments.
            result[i] = storage.getValue(SettingsKey.of(getSection(downloadId), ARGUMENT_KEY + i)).asString().get();
        }
        return result;
    }

    private static String getSection(String downloadId) {
        return String.format(SECTION, downloadId);
    }

    public void clean(final String downloadId) {
        storage.deleteSection(getSection(downloadId));
    }

    public boolean isPaused(String downloadId) {
        final SettingsKey pauseKey = SettingsKey.of(getSection(downloadId), PAUSE_KEY);
        final Optional<Boolean> pauseOptional = storage.getValue(pauseKey).asBoolean();

        // A flag that is absent counts as not paused.
        return pauseOptional.isPresent() && pauseOptional.get();
    }

    public void pause(String downloadId) {
        final SettingsKey pauseKey = SettingsKey.of(getSection(downloadId), PAUSE_KEY);
        storage.setValue(pauseKey, StorageValue.fromBoolean(true));
    }

    public void resume(final String downloadId) {
        if (isPaused(downloadId)) {
            final String[] args = getInstallArguments(downloadId);
            // The arguments are read and the section is deleted before the thread starts, so a
            // second resume finds no paused flag and does nothing.
            clean(downloadId);

            // The batch runs on a new thread, and resume returns at once. The executor is fetched
            // from the provider inside that thread.
            new Thread() {
                @Override
                public void run() {
                    commandExecutorProvider.get().executeBatch(toInstallCommands(args));
                }
            }.start();
        }
    }

    public void storeArguments(final String downloadId, final String... args) {
        final SettingsKey sizeKey = SettingsKey.of(getSection(downloadId), SIZE_KEY);
        // The size is written first. Storing fewer arguments for the same id lowers the size, and
        // the higher indices left behind are never read.
        storage.setValue(sizeKey, StorageValue.fromInt(args.length));

        for (int i = 0; i < args.length; i++) {
            storage.setValue(SettingsKey.of(getSection(downloadId), ARGUMENT_KEY + i), StorageValue.fromString(args[i]));
        }
    }

    private static List<ScriptCommandDescriptor> toInstallCommands(final String... args) {
        final List<String> commandArgs = convert(args);
        // Puts "install" in front, so ["a.apk"] becomes ["install","a.apk"]. convert sizes the
        // list at length plus one to leave room for it.
        commandArgs.add(0, "install");

        return Arrays.asList(new ScriptCommandDescriptor(commandArgs));
    }

    private static List<String> convert(final String... args) {
        final List<String> result = new ArrayList<String>(args.length + 1);

        for (String arg : args) {
            result.add(arg);
        }
        return result;
    }
}
