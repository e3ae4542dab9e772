/*
 * Runs as a script command that removes accounts through the account remover. A single argument is
 * treated as an account token. A "-t" flag takes a comma-separated list, and each trimmed entry is
 * removed by name one at a time. A "-rx" flag passes its value to removeAccountByType. Failures
 * are logged and turn the result into FAILED. An empty argument array, an unknown flag, or a flag
 * with no value yields FAILED.
 */
package commands;

import javax.inject.Inject;

import afw.provisioning.AccountRemover;
import afw.provisioning.ProvisioningException;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A script command to wipe a user registered account from our system.
 *
 */
public class WipeAccountCommand implements CommandRunner {

    /**
     * Command name.
     */
    public static final String NAME = "__wipeaccount";

    private static final Logger LOGGER = LoggerFactory.getLogger(WipeAccountCommand.class);
    private static final int ARG_COUNT = 1;

    private static final String TYPE_FLAG = "-t";
    private static final String REGEX_FLAG = "-rx";
    private static final String SEPARATOR = ",";

    private final AccountRemover accountManager;

    @Inject
    WipeAccountCommand(final AccountRemover accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * Remove accounts matching string separated by ','
     *
     * @param types separated by ','
     * @return whether remove happened successfully
     */
    private ScriptResult removeAccountsByType(final String types) {
        // The result starts as OK and becomes FAILED on the first failure, but the loop keeps
        // removing the remaining entries.
        ScriptResult success = ScriptResult.OK;

        // For example, "work, mail" splits into "work" and " mail", and trimming leaves "work" and
        // "mail".
        for (final String type : types.split(SEPARATOR)) {
            try {
                accountManager.removeAccountByName(type.trim());
            } catch (final ProvisioningException e) {
                LOGGER.error("Failed to remove accounts with type: {}", type, e);
                success = ScriptResult.FAILED;
            }
        }
        return success;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        ScriptResult success = ScriptResult.FAILED;

        if (args.length < ARG_COUNT) {
            LOGGER.error("Need at least {} parameter for {}, but {} were provided", ARG_COUNT, NAME, args.length);
        } else if (args.length == 1) {
            final String token = args[0];
            try {
                accountManager.removeAccountByToken(token);
                success = ScriptResult.OK;
            } catch (final ProvisioningException e) {
                LOGGER.error("Failed to remove account: {}", token, e);
            }
        } else {
            // Flags match in any case. An unrecognized first argument leaves the result FAILED
            // with nothing logged, and arguments after the second are ignored.
            if (TYPE_FLAG.equalsIgnoreCase(args[0])) {
                success = removeAccountsByType(args[1]);
            } else if (REGEX_FLAG.equalsIgnoreCase(args[0])) {
                final String matches = args[1];
                try {
                    accountManager.removeAccountByType(matches);
                    success = ScriptResult.OK;
                } catch (final ProvisioningException e) {
                    LOGGER.error("Failed to remove accounts matching: {}", matches, e);
                }
            }
        }
        return success;
    }
}
