/*
 * Script command that turns the permanent wake lock on or off through the manager, which also
 * persists the choice. Only the first argument is read.
 */
package communication;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a command to control permanent wakelock acquisition or release.
 * Expected calling command:
 *  permanent_wake_lock on
 *  permanent_wake_lock off
 */
public class PermanentWakeLockCommand implements CommandRunner {

	public static final String ARG_ON = "on";
	public static final String ARG_OFF = "off";
	public static final int MIN_ARGS = 1;

	public static final String COMMAND_NAME = "permanent_wake_lock";

    private final PermanentWakeLockManager permanentWakeLockManager;

    @Inject
    public PermanentWakeLockCommand(PermanentWakeLockManager permanentWakeLockManager) {
        this.permanentWakeLockManager = permanentWakeLockManager;
    }

    private static final Logger logger = LoggerFactory.getLogger(PermanentWakeLockCommand.class);

    @Override
    public ScriptResult execute(String[] args) throws ShebangException 
    {
        logger.debug("- begin");
        // Starts as FAILED, so a missing argument or any first argument other than exactly "on" or
        // "off" returns FAILED without touching the lock.
        ScriptResult rc = ScriptResult.FAILED;
        if (args.length < MIN_ARGS) {
			logger.debug("- not enough parameters to execute command");
			return rc;
		}

        // The match is case-sensitive: "ON" falls through and the command fails. Any arguments
        // after the first are ignored.
        if (ARG_ON.equals(args[0])) {
        	logger.debug("- acquiring permanent wake lock");
        	permanentWakeLockManager.acquire();
			rc = ScriptResult.OK;
		} else
		if (ARG_OFF.equals(args[0])) {
			logger.debug("- releasing permanent wake lock");
			permanentWakeLockManager.release();
			rc = ScriptResult.OK;
		}
        
        logger.debug("- end");
        return rc;
    }
}
