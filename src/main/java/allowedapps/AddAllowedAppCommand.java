/*
 * Handles the add_allowed_app script command. It requires exactly three arguments, turns the third
 * into a permission bit mask, and passes app ID, signature and mask to
 * AllowedAppsRepository.addAllowedApp, whose boolean result becomes OK or FAILED.
 */
package allowedapps;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAllowedAppCommand implements CommandRunner {
	private static final Logger logger = LoggerFactory.getLogger(AddAllowedAppCommand.class);

	public static final String commandName = "add_allowed_app";

	private static final int expectedArgCount = 3;
	private final AllowedAppsRepository repository;

	@Inject
	public AddAllowedAppCommand(AllowedAppsRepository repository) {
		this.repository = repository;
	}

	/**
	 * Numeric text goes through Long.decode, so "12", "0xC" and "014" all give 12. Any other text
	 * is split into comma-separated permission labels whose codes are ORed, so labels with codes 1
	 * and 4 give 5.
	 */
	private long parsePermissions(String rawPermissions) {
		try {
			return Long.decode(rawPermissions);
		} catch (NumberFormatException e) {
			return Arrays.stream(rawPermissions.split(","))
						.mapToLong(label -> AppPermission.fromLabel(label).getCode())
						.reduce(0L, (a, b) -> a | b);
		}
	}

	@Override
	public ScriptResult execute(String[] args) throws ShebangException {
		logger.debug("begin");
		// Any other count fails here, before parsing, so args[0] to args[2] always exist below.
		if (args.length != expectedArgCount) {
			logger.error("Expecting 3 parameters, got {}", args.length);
			return ScriptResult.FAILED;
		}

		String appId = args[0];
		String signature = args[1];
		long permissions = parsePermissions(args[2]);

		boolean res = repository.addAllowedApp(appId, signature, permissions);
		logger.debug("result = {}", res);
		return res ? ScriptResult.OK : ScriptResult.FAILED;
	}
}
