/*
 * Runs the "clearappcache" script command, which clears the cache of the package named by the
 * first argument through ClearAppCacheManager.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.appcontrol.ClearAppCacheManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command will clear the cache of App which is provided as Argument
 * Usage : ClearAppCache [package name]
 */
public final class ClearAppCacheCommand implements CommandRunner {

    public static final String NAME = "clearappcache";

    private static final Logger LOGGER = LoggerFactory.getLogger(ClearAppCacheCommand.class);

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private final ClearAppCacheManager clearAppCacheManager;

    @Inject
    public ClearAppCacheCommand(ClearAppCacheManager clearAppCacheManager) {
        this.clearAppCacheManager = clearAppCacheManager;
    }

    private boolean isValid(String[] args) {
        // An empty array or an empty first argument is rejected. Any arguments after the first are
        // ignored.
        return args.length >= ARGUMENTS_MINIMUM_LENGTH && !StringUtils.isEmpty(args[0]);
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        if (isValid(arguments)) {
            final String packageName = arguments[0];
            try {
                clearAppCacheManager.clearAppCache(packageName);
                return ScriptResult.OK;
            } catch (ManagerGenericException e) {
                LOGGER.error("Failed to clear App cache", e);
            }
        } else {
            LOGGER.error("Missing argument for '{}' script command", NAME);
        }
        return ScriptResult.FAILED;
    }
}
