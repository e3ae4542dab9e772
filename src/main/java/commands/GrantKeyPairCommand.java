/*
 * Grants a key pair to an app, using a key name, serial number and issuer parsed from five
 * arguments. KeyPairArgs does the parsing and the manager does the grant.
 */
package commands;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import java.util.Arrays;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AppKeyPairManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrantKeyPairCommand implements CommandRunner {

    public static final String COMMAND_NAME = "grantkeypairtoapp";

    private static final Logger LOG = LoggerFactory
            .getLogger(GrantKeyPairCommand.class);
    private final AppKeyPairManager keyPairManager;

    @Inject
    GrantKeyPairCommand(AppKeyPairManager keyPairManager) {
        this.keyPairManager = keyPairManager;
    }

    @Override
    public ScriptResult execute(String[] arguments) throws ShebangException {
        try {
            // Throws ArgsException for a wrong argument count or a missing flag. That is logged
            // below and gives FAILED.
            KeyPairArgs parsedArgs = new KeyPairArgs(arguments);

            // OK only when the manager reports success. A false result falls through to FAILED
            // without logging anything.
            if (keyPairManager.grantKeyPair(parsedArgs.getKeyName(), parsedArgs.getSerialNumber(), parsedArgs.getIssuer())) {
                return ScriptResult.OK;
            }

        } catch (ArgsException e) {
            LOG.error("Incorrect command format. Received: {}", Arrays.toString(arguments), e);
        } catch (SecurityException e) {
            LOG.error("Failed to revoke cert access. ", e);
        }
        return ScriptResult.FAILED;
    }
}
