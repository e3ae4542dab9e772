/*
 * Script command that requires exactly four arguments. It reads a comma-separated certificate id
 * list after "-certs" and a URL after "-enrollmenturl", then hands both to the connection settings
 * handler on the injected executor. OK is returned as soon as the save is queued, so a failure
 * inside saveConnectionSettings never affects the result.
 */
package commands;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import executors.ExecutorQualifier;
import app.script.CommandRunner;
import app.script.ScriptResult;
import velbevan.ConnectionSettingsHandler;

/**
 * When executed this command will attempt to save migration settings for an eventual migration
 */
public class MigrateCommand implements CommandRunner {
    public static final String commandName = "migrate";
    private static final String SEPARATOR_PREFIX = "-";
    private static final String CERTS_FLAG = SEPARATOR_PREFIX + "certs";
    private static final String ENROLLMENT_URL_FLAG = SEPARATOR_PREFIX + "enrollmenturl";
    /**
     * The four arguments are two flags, each followed by its value. Any other count fails before
     * parsing, even when both flags are present.
     */
    private static final int EXPECTED_PARAM_COUNT = 4;
    private static final Logger LOG = LoggerFactory.getLogger(MigrateCommand.class);
    private final ConnectionSettingsHandler migrationService;
    private final Executor executor;

    @Inject
    public MigrateCommand(@ExecutorQualifier final Executor executor,
                          final ConnectionSettingsHandler migrationService) {
        this.migrationService = migrationService;
        this.executor = executor;
    }

    private void runMigration(final String[] certIds, final String enrollmentUrl) {
        migrationService.saveConnectionSettings(certIds, enrollmentUrl);
    }

    /**
     * Flags match ignoring case, and the first following token not starting with "-" is returned.
     * The loop stops one before the end so args[i + 1] stays in range. For example, {"-CERTS",
     * "a,b", "-enrollmenturl", "u"} with "-certs" returns "a,b". A flag in last place, or one
     * followed only by other flags, gives null.
     */
    private static String getParamValue(final String[] args, final String paramName) {
        for (int i = 0; i < args.length - 1; i++) {
            if (paramName.equalsIgnoreCase(args[i])) {
                if (!args[i + 1].startsWith(SEPARATOR_PREFIX)) {
                    return args[i + 1];
                }
            }
        }
        return null;
    }

    private static String[] parseCerts(String[] args) {
        final String certsParamValue = getParamValue(args, CERTS_FLAG);
        // A missing value gives an empty array, which execute treats as absent. "a,b" gives {"a",
        // "b"}.
        return certsParamValue != null ? certsParamValue.split(",") : new String[0];
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (EXPECTED_PARAM_COUNT != args.length) {
            LOG.error("Expected {} param(s), but got {}", EXPECTED_PARAM_COUNT, args.length);
            return ScriptResult.FAILED;
        } else {
            final String[] certIds = parseCerts(args);
            final String enrollmentUrl = getParamValue(args, ENROLLMENT_URL_FLAG);
            // Because split drops trailing empty strings, a value of "," yields zero ids and fails
            // here, while "a," yields {"a"} and passes.
            if (certIds.length >= 1 && enrollmentUrl != null) {
                LOG.debug("attempting migration with {} certs", certIds.length);

                // The lambda captures the final locals, and the save runs later on the executor's
                // thread.
                executor.execute(() -> runMigration(certIds, enrollmentUrl));

                return ScriptResult.OK;
            }
            LOG.error("{} and {} params are required.", CERTS_FLAG, ENROLLMENT_URL_FLAG);
            return ScriptResult.FAILED;
        }
    }

}
