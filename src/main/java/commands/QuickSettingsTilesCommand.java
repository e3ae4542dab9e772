/*
 * Runs as a script command whose first argument picks one of three actions on the Quick Settings
 * tiles manager. The clear action sets the tiles to an empty string, and the set_custom action
 * passes the second argument as the tile string. The restore_default action asks the manager to
 * show its default tiles. Each action maps the manager's boolean result to OK or FAILED. A
 * missing, unknown or incomplete subcommand yields FAILED.
 */
package commands;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.settingscontrol.QuickSettingsTilesManager;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets, clears or restores the Quick Settings tiles visible above the notification area.
 */
public class QuickSettingsTilesCommand implements CommandRunner {
    public static final String NAME = "quick_settings_tiles";
    protected static final String CLEAR = "clear";
    protected static final String RESTORE_DEFAULT = "restore_default";
    protected static final String SET_CUSTOM = "set_custom";
    private static final Logger LOGGER = LoggerFactory.getLogger(QuickSettingsTilesCommand.class);

    private static final int ARG_COUNT = 1;
    /**
     * The set_custom action needs its own word plus the tile string.
     */
    private static final int SET_CUSTOM_ARG_COUNT = 2;

    private final QuickSettingsTilesManager quickSettingsTilesManager;

    @Inject
    public QuickSettingsTilesCommand(final QuickSettingsTilesManager quickSettingsTilesManager) {
        this.quickSettingsTilesManager = quickSettingsTilesManager;
    }

    private ScriptResult clearTiles() {
        // Clearing uses the same setter as set_custom, with an empty tile string.
        final boolean result = quickSettingsTilesManager.setStatusBarTiles("");
        if (result) {
            return ScriptResult.OK;
        }
        return ScriptResult.FAILED;
    }

    private ScriptResult dispatchCommand(String[] args) {
        String commandName = args[0];
        ScriptResult scriptResult = ScriptResult.FAILED;
        // The switch on String is case-sensitive, so "Clear" falls to the default branch and
        // leaves the result FAILED.
        switch (commandName) {
            case CLEAR:
                scriptResult = clearTiles();
                break;
            case RESTORE_DEFAULT:
                // FAILED stays the result unless the manager reports success.
                final boolean result = quickSettingsTilesManager.showDefaultStatusBarTiles();
                if (result) {
                    scriptResult = ScriptResult.OK;
                }
                break;
            case SET_CUSTOM:
                scriptResult = setCustomTiles(args);
                break;
            default:
                LOGGER.error("{} is an invalid command name for {}", commandName, NAME);
                break;
        }
        return scriptResult;
    }

    /**
     * Rejects only an empty array. Every other check happens in dispatchCommand.
     */
    private static boolean hasArguments(String[] args) {
        if (args.length < ARG_COUNT) {
            LOGGER.error("Not enough params {}", Arrays.toString(args));
            return false;
        }
        return true;
    }

    private ScriptResult setCustomTiles(String[] args) {
        ScriptResult scriptResult = ScriptResult.FAILED;
        // For example, the arguments ["set_custom"] log this error and return FAILED without
        // calling the manager.
        if (args.length < SET_CUSTOM_ARG_COUNT) {
            LOGGER.error("missing argument for {} {} command", NAME, SET_CUSTOM);
        } else {
            // Only the second argument is used as the tile string. A third or later argument is
            // ignored, so a tile list containing spaces must arrive as one argument.
            scriptResult = applyTiles(args[1]);
        }
        return scriptResult;
    }

    private ScriptResult applyTiles(String string) {
        boolean result = quickSettingsTilesManager.setStatusBarTiles(string);

        if (result) {
            return ScriptResult.OK;
        }
        return ScriptResult.FAILED;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        if (hasArguments(args)) {
            return dispatchCommand(args);
        }
        return ScriptResult.FAILED;
    }


}
