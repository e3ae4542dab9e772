package commands;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.ServerConnection;
import app.script.CommandRunner;
import app.script.ScriptResult;
import connectivity.ConnectivityChecker;

/**
 * Connection command for connect to server.
 */
public class ConnectCommand implements CommandRunner {
    public static final String commandName = "connect";
    private static final String FORCE_FLAG = "-f";
    private static final Logger LOG = LoggerFactory.getLogger(ConnectCommand.class);
    private final ServerConnection connectionController;
    private final ConnectivityChecker deviceStateChecker;

    /**
     * Constructor. Used by the injector.
     * @param deviceStateChecker checks if the conditions for connections is satisfied by the device
     * @param connectionController controls the connection to the server
     */
    @Inject
    ConnectCommand(final ConnectivityChecker deviceStateChecker, final ServerConnection connectionController) {
        this.connectionController = connectionController;
        this.deviceStateChecker = deviceStateChecker;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // "-f" as the first argument, in any case, skips the readiness check and is also passed on
        // to connect.
        boolean force = args.length > 0 && FORCE_FLAG.equalsIgnoreCase(args[0]);
        if (force || (deviceStateChecker.isReady())) {
            // The result follows connect's return value; false is reported as FAILED.
            return connectionController.connect(force) ? ScriptResult.OK : ScriptResult.FAILED;
        } else {
            LOG.error("Device could not connect because of invalid mode/state!");
            return ScriptResult.FAILED;
        }
    }

}
