/*
 * Handles the "__migrate" script command. It takes the first argument as the apk path and hands it
 * to MigrationStarter. Extra arguments are ignored, and OK is returned once startMigration
 * returns, since that call reports no outcome.
 */
package app.migration;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that starts the migration.
 */
public class MigrateCommand implements CommandRunner {
    public static final String COMMAND_NAME = "__migrate";

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrateCommand.class);
    private static final int MIN_ARGUMENTS = 1;

    private final MigrationStarter migrator;

    @Inject
    public MigrateCommand(final MigrationStarter migrator) {
        this.migrator = migrator;
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {

        // With no arguments, the command fails without calling the starter.
        if (args.length < MIN_ARGUMENTS) {
            LOGGER.error("missing apk path");
            return ScriptResult.FAILED;
        }

        final String apkPath = args[0];
        migrator.startMigration(apkPath);
        return ScriptResult.OK;
    }
}
