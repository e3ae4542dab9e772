/*
 * Writes one key/value string pair into NativeSettingsStore from the script's two arguments, after
 * running both through StringUtils.normalize. Invalid input is only logged, and execute returns OK
 * whether or not a value was written.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.settings.NativeSettingsStore;
import app.util2.StringUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes native profile string
 */
public class WriteNativeProfileStringCommand implements CommandRunner {
    public static final String COMMAND_NAME = "writenativeprofstring";

    private static final int ARG_COUNT = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(WriteNativeProfileStringCommand.class);

    private final NativeSettingsStore profileStore;

    @Inject
    WriteNativeProfileStringCommand(final NativeSettingsStore profileStore) {
        this.profileStore = profileStore;
    }

    private void writeProfileString(final String[] arguments) {
        // Exactly two arguments are required; a null array, one argument or three all stop here
        // without writing.
        if (arguments == null || arguments.length != ARG_COUNT) {
            LOGGER.error("privateProcessWriteNativeProfileString failed, should have two parameters. params= {}", Arrays.toString(arguments));
            return;
        }

        String key = StringUtils.normalize(arguments[0]);
        String value = StringUtils.normalize(arguments[1]);

        // normalize can yield null; a null on either side counts as invalid input, and nothing is
        // stored.
        if (key == null || value == null) {
            LOGGER.error("privateProcessWriteNativeProfileString failed, one of the parameters is null");
            return;
        }

        profileStore.putString(key, value);
    }

    /**
     * Arrays.toString renders a null array as "null" instead of throwing.
     */
    public String formatArgs(String[] arguments) {
        return Arrays.toString(arguments);
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        writeProfileString(arguments);
        return ScriptResult.OK;
    }
}
