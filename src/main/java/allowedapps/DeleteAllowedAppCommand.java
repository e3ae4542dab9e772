/*
 * Script command that removes one stored allowed-app entry. It takes exactly two arguments, an app
 * id and a signature, and reports the repository's boolean result as OK or FAILED.
 */
package allowedapps;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the access of one allowed app
 * [Args] - packageName and signature
 * [Example] - del_allowed_app "com.google.googlemaps" "8A3C4B262D721ACD4FDFE1B2E"
 */
public class DeleteAllowedAppCommand implements CommandRunner {
    public static final String NAME = "del_allowed_app";
    private static final int ARG_COUNT = 2;
    private final AllowedAppsRepository storage;
    private static final Logger LOG = LoggerFactory.getLogger(DeleteAllowedAppCommand.class);

    @Inject
    public DeleteAllowedAppCommand(AllowedAppsRepository storage) {
        this.storage = storage;
    }

    @Override
    public ScriptResult execute(String[] arguments) throws ShebangException {
        LOG.debug("begin");
        // A wrong argument count fails before the repository is touched.
        if (arguments.length != ARG_COUNT) {
            LOG.error("Expecting {} parameters, got {}", ARG_COUNT, arguments.length);
            return ScriptResult.FAILED;
        }
        // Both arguments are passed through unchanged; unlike hasPermissions, the signature is not
        // upper-cased here.
        boolean result = storage.removeAllowedApp(arguments[0], arguments[1]);
        LOG.debug("result = {}", result);
        return result ? ScriptResult.OK : ScriptResult.FAILED;
    }
}
