/*
 * Runs the never_block_list script command, which has two verbs read case-insensitively from the
 * first argument. With add, one package from the second argument goes into the user never-block
 * list held by NeverBlockListManager. With clear, that user list is emptied. No arguments, an
 * unknown verb, or an add with a missing or blank package give FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import app.util2.StringUtils;

import java.util.Locale;

import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement the never block list command
 * usage:
 * never_block_list add <package_name1 >
 * never_block_list clear
 */
public class NeverBlockListCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeverBlockListCommand.class);
    private static final String ADD = "add";
    private static final String CLEAR = "clear";
    /**
     * This value is both the lowest index that is not allowed and the position of the package
     * name: the verb is at 0 and the package at 1.
     */
    private static final int MIN_ADD_ARGUMENTS = 1;

    public static final String NAME = "never_block_list";

    private final NeverBlockListManager neverBlockListManager;

    @Inject
    public NeverBlockListCommand(final NeverBlockListManager neverBlockListManager) {
        this.neverBlockListManager = neverBlockListManager;
    }

    /**
     * The array passed in includes the verb at index 0, so a valid call looks like [add,
     * com.acme.app]. Only arguments[1] is added, and any later arguments are ignored.
     */
    public ScriptResult add(final String[] arguments) throws ShebangException {
        // A length of 1, meaning just "add", is rejected; at least two elements are needed.
        if (arguments.length <= MIN_ADD_ARGUMENTS) {
            LOGGER.error("Invalid number of parameters");
            return ScriptResult.FAILED;
        }
        String packageName = arguments[MIN_ADD_ARGUMENTS];
        if (StringUtils.isBlank(packageName)) {
            LOGGER.error("Invalid package name");
            return ScriptResult.FAILED;
        }
        // The result of the manager call is not checked; OK is returned once it returns.
        neverBlockListManager.addUserNeverBlockList(packageName);
        LOGGER.debug("package {} added", packageName);
        return ScriptResult.OK;
    }

    /**
     * All arguments after the verb are ignored, and OK is always returned.
     */
    public ScriptResult clear() throws ShebangException {
        neverBlockListManager.clearUserNeverBlockList();
        LOGGER.debug("clear done");
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        if (arguments.length == 0) {
            LOGGER.error("No command is given");
            return ScriptResult.FAILED;
        }
        // The verb is lowercased with the English locale, so ADD and Clear are also accepted.
        String command = arguments[0].toLowerCase(Locale.ENGLISH);
        if (ADD.equals(command)) {
            return add(arguments);
        }
        if (CLEAR.equals(command)) {
            return clear();
        }
        LOGGER.error("Unknown command: {}", command);
        return ScriptResult.FAILED;
    }
}
