/*
 * Script command that takes a package name and a mode. It asks AfwAppUninstallBlockManager to
 * block or unblock uninstallation of that package, but only when the current state differs from
 * the requested one.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This script command blocks or unblocks uninstallation of the given app package.
 */
public class AfwPreventUninstallCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwPreventUninstallCommand.class);
    private static final int ARGUMENTS_MINIMUM_LENGTH = 2;
    public static final String NAME = "afw_prevent_uninstall";

    private final AfwAppUninstallBlockManager manager;

    @Inject
    public AfwPreventUninstallCommand(AfwAppUninstallBlockManager manager) {
        this.manager = manager;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // Fewer than two arguments fails; any arguments after the second are ignored.
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.warn("Invalid number of parameters");
            return ScriptResult.FAILED;
        }

        final String packageName = args[0];
        // Only "enable", in any letter case, blocks; every other word, such as "disable" or a
        // misspelling, unblocks.
        final boolean enable = "enable".equalsIgnoreCase(args[1]);

        if (manager.isUninstallBlocked(packageName) == enable) {
            LOGGER.debug("Already in desired state");
        } else {
            manager.setUninstallBlocked(packageName, enable);
        }

        // Returns OK both when the state changed and when it already matched.
        return ScriptResult.OK;
    }
}
