/*
 * Script command that parses its arguments into a key name, serial number and issuer, and asks the
 * key pair manager to revoke that key pair from an app. The manager's boolean maps to OK or
 * FAILED. Malformed arguments and a SecurityException are logged and also yield FAILED.
 */
package commands;

import java.util.Arrays;

import javax.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import net.quaritor.mobicontrol.appcontrol.AppKeyPairManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevokeKeyPairCommand implements CommandRunner {

    public static final String COMMAND_NAME = "revokekeypairfromapp";

    private static final Logger LOG = LoggerFactory.getLogger(RevokeKeyPairCommand.class);
    private final AppKeyPairManager keyPairManager;

    @Inject
    RevokeKeyPairCommand(final AppKeyPairManager keyPairManager) {
        this.keyPairManager = keyPairManager;
    }

    @Override
    public ScriptResult execute(String[] params) throws ShebangException {
        try {
            KeyPairArgs args = new KeyPairArgs(params);
            final boolean isRevoked = keyPairManager.revokeKeyPair(args.getKeyName(),
                    args.getSerialNumber(),
                    args.getIssuer());
            return isRevoked ? ScriptResult.OK : ScriptResult.FAILED;
        } catch (ArgsException ae) {
            // Logs the raw parameters so a malformed script line can be seen exactly as it was
            // received.
            LOG.error("Incorrect command format. Received: {}", Arrays.toString(params), ae);
        } catch (SecurityException e) {
            LOG.error("Failed to revoke cert access. ", e);
        }
        return ScriptResult.FAILED;
    }
}
