/*
 * Handles the "afw_work_profile" script command by reading its first argument and asking
 * WorkProfileManager to disable or enable the work profile. A missing or unrecognized argument is
 * logged, recorded as a failed SET_WORK_PROFILE_STATE audit event, and answered with FAILED. The
 * manager only queues the change, so OK means the request was accepted, not that the profile state
 * has already changed.
 */
package workprofile2;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command to toggle android Work Profile.
 */
public class ToggleWorkProfileCommand implements CommandRunner
{
	/**
	 * Script name under which WorkProfileModule registers this command.
	 */
	public static final String WORK_PROFILE_SCRIPT_NAME = "afw_work_profile";
	private static final String DISABLE_ARG = "disable";
	private static final String ENABLE_ARG = "enable";
	/**
	 * Only args[0] is read; any further arguments are ignored.
	 */
	private static final int MIN_ARG_COUNT = 1;

	private static final Logger LOGGER = LoggerFactory.getLogger(ToggleWorkProfileCommand.class);

	private final WorkProfileManager workProfileManager;
	/**
	 * An audit sink despite its name; this class uses it only to record rejected requests.
	 */
	private final AuditSink eventBus;

	@Inject
	public ToggleWorkProfileCommand(final WorkProfileManager workProfileManager, AuditSink eventBus)
	{
		this.workProfileManager = workProfileManager;
		this.eventBus = eventBus;
	}

	@Override
	public ScriptResult execute(final String[] args) throws ShebangException
	{
		// Checked first so args[0] below is never read from an empty array; for an empty array the
		// audit text is "Not enough parameters: []".
		if (args.length < MIN_ARG_COUNT)
		{
			LOGGER.warn("Not enough parameters");
			eventBus.log(new AuditEvent(
					new Date(),
					AuditEventType.SET_WORK_PROFILE_STATE,
					AuditOutcome.FAILURE,
					"Not enough parameters: " + Arrays.toString(args)
			));
			return ScriptResult.FAILED;
		}

		// Matching ignores case, so "Disable" or "ENABLE" are accepted too.
		if (DISABLE_ARG.equalsIgnoreCase(args[0]))
		{
			LOGGER.debug("Disabling profile");
			workProfileManager.disableProfile();
		}
		else if (ENABLE_ARG.equalsIgnoreCase(args[0]))
		{
			LOGGER.debug("Enabling profile");
			workProfileManager.enableProfile();
		}
		else
		{
			LOGGER.warn("Invalid parameter {}", args[0]);
			eventBus.log(new AuditEvent(
					new Date(),
					AuditEventType.SET_WORK_PROFILE_STATE,
					AuditOutcome.FAILURE,
					"Invalid parameter: " + args[0]
			));
			return ScriptResult.FAILED;
		}

		// Reached once the manager has queued its task; the manager records its own audit event
		// when that task runs.
		return ScriptResult.OK;
	}

}
