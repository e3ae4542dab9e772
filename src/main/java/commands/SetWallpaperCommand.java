/*
 * Sets the device wallpaper from the file named by the script's first argument, delegating to
 * WallpaperHandler.apply and turning a WallpaperException into FAILED.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import wallpaper.WallpaperException;
import wallpaper.WallpaperHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command which sets the wallpaper
 */
public class SetWallpaperCommand implements CommandRunner {
    public static final String COMMAND_NAME = "set_wallpaper";
    private static final Logger LOGGER = LoggerFactory.getLogger(SetWallpaperCommand.class);
    private static final int MIN_ARGS = 1;
    private static final int NO_ERROR = 0;

    private final WallpaperHandler wallpaperSetter;

    @Inject
    public SetWallpaperCommand(final WallpaperHandler wallpaperSetter) {
        this.wallpaperSetter = wallpaperSetter;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        if (arguments.length < MIN_ARGS) {
            LOGGER.warn("Invalid number of parameters");
            return ScriptResult.FAILED;
        }

        // Passed on as given, without checking that the file exists; extra arguments are ignored.
        String file = arguments[0];
        try {
            wallpaperSetter.apply(file);
        } catch (WallpaperException e) {
            // Only WallpaperException is caught; runtime exceptions from the handler propagate out
            // of execute.
            LOGGER.error("Failed to set wallpaper", e);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
