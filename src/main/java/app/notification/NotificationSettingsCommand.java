/*
 * Script command that blocks or allows notifications, either for every package or for a
 * comma-separated list of packages. execute checks the argument count and maps the first argument
 * to a block flag. It then hands the second argument to the settings manager, either as all
 * packages or as a filtered list. Any parse or settings failure is logged and returns FAILED;
 * otherwise the result is OK.
 */
package app.notification;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.DeviceOperationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationSettingsCommand implements CommandRunner {

    /**
     * Key under which the settings module registers this command.
     */
    public static final String SETTINGS_CHANGE_COMMAND = "notification_settings_change";

    private static final int MIN_ARGUMENT_COUNT = 2;

    private static final String ALLOW_VALUE = "allow";
    private static final String DISALLOW_VALUE = "disallow";
    private static final String ALL_PACKAGES_VALUE = "all";
    private static final String SOTI_PACKAGE_PREFIX = "net.quaritor.mobicontrol";
    private static final Logger LOG = LoggerFactory.getLogger(NotificationSettingsCommand.class);

    private final NotificationSettingsManager notificationSettings;

    @Inject
    NotificationSettingsCommand(final NotificationSettingsManager notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    private void applyToAll(final boolean block) throws NotificationSettingsException {
        LOG.info("Setting notification block {}", block);
        notificationSettings.setAllBlocked(block);
    }

    private void applyToPackages(final String[] args, final boolean block) throws NotificationSettingsException {
        // Names starting with the prefix constant are dropped. If none remain, the manager is not
        // called and execute still returns OK.
        final List<String> packages = excludeSotiPackages(args);
        if (!packages.isEmpty()) {
            LOG.info("apply notification settings {} for packages : {}", block, packages);
            notificationSettings.setPackagesBlocked(packages, block);
        }
    }

    private static List<String> excludeSotiPackages(final String[] args) {
        final List<String> result = new ArrayList<>();
        // Splits on commas without trimming. For example, "a, b" yields "a" and " b", and "a,,b"
        // yields an empty entry, which passes the prefix filter and is kept.
        final String[] inputPackages = args[1].split(",");
        for (final String packageName : inputPackages) {
            if (!packageName.startsWith(SOTI_PACKAGE_PREFIX)) {
                result.add(packageName);
            }
        }

        return result;
    }

    /**
     * Returns the block flag, not an allow flag: "allow" gives false and "disallow" gives true.
     * Any other value, including a different case, throws.
     */
    private static boolean parseAllowFlag(final String[] args) throws DeviceOperationException {
        final boolean result;
        final String action = args[0];
        if (ALLOW_VALUE.equals(action)) {
            result = false;
        } else if (DISALLOW_VALUE.equals(action)) {
            result = true;
        } else {
            throw new DeviceOperationException("Invalid argument");
        }
        return result;
    }

    private static void validateArguments(final String[] args) throws DeviceOperationException {
        // Needs both the action and the target; for example, {"allow"} alone is rejected here.
        if (args != null && args.length < MIN_ARGUMENT_COUNT) {
            throw new DeviceOperationException("Not enough parameters to apply notification settings");
        }
    }

    @Override
    public ScriptResult execute(final String[] args) {
        try {
            validateArguments(args);
            final boolean block = parseAllowFlag(args);
            // Only the exact string "all" applies to every package; any other value, even "ALL",
            // is treated as a package list.
            if (ALL_PACKAGES_VALUE.equals(args[1])) {
                applyToAll(block);
            } else {
                applyToPackages(args, block);
            }
        } catch (final DeviceOperationException | NotificationSettingsException e) {
            LOG.error("Failed to apply notification settings {}", e.getMessage());
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
