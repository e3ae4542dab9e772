/*
 * Script command that reads two on/off arguments and stores them as the internal and external
 * encryption policy flags. It then starts an encryption run with reporting parameters parsed from
 * the same argument array.
 */
package encryption;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ReportArgsParser;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptStorageCommand implements CommandRunner {

    public static final String COMMAND_NAME = "__setencryption";
    private static final int FIRST_ARG = 1;
    private static final int SECOND_ARG = 2;

    private static final Logger LOG = LoggerFactory.getLogger(EncryptStorageCommand.class);

    private final StorageEncryptionPolicy policy;


    @Inject
    EncryptStorageCommand(StorageEncryptionPolicy policy) {
        this.policy = policy;
    }

    @Override
    public ScriptResult execute(String[] args) {
        try {
            final boolean internalStorage;
            final boolean externalStorage;
            // Only the exact normalized value "1" enables a flag, and missing arguments default to
            // off, so ["1"] gives internal on and external off.
            if (args.length >= FIRST_ARG) {
                internalStorage = "1".equals(StringUtils.normalize(args[0]));
            } else {
                internalStorage = false;
            }

            if (args.length >= SECOND_ARG) {
                externalStorage = "1".equals(StringUtils.normalize(args[SECOND_ARG - 1]));
            } else {
                externalStorage = false;
            }

            // The flags are stored before applying so that the encryption run computes its
            // commands from the new policy.
            policy.setEncryptionFlags(internalStorage, externalStorage);
            policy.applyWithReporting(ReportArgsParser.parseReport(args));
            return ScriptResult.OK;
        } catch (Exception e) {
            // Any exception, including one from a null args array, ends in FAILED. OK only means
            // applyWithReporting returned, which in StorageEncryptionPolicy queues the work
            // instead of finishing it.
            LOG.error("EncrypStorageCommand command failed", e);
        }
        return ScriptResult.FAILED;
    }
}
