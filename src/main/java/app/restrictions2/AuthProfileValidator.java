/*
 * Checks a command's arguments and fails when the Prevent-unenrollment setting is on but admin
 * mode has not been configured. It reads the same settings key that PreventUnenrollmentCheck uses.
 * On failure it logs the message locally, sends it as a warning through the message bus and
 * returns FAILED.
 */
package app.restrictions2;

import com.google.inject.Inject;

import comm.messages.LogEventType;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.settings.SettingsStorage;
import commands.ArgumentHandler;
import commands.CommandException;
import ds.message.LogLevel;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Validates whether user has applied authentication profile before enabling "Prevent agent
 * un-enrollment" feature.
 */
public class AuthProfileValidator implements ArgumentHandler {
    public static final String AUTH_PROFILE_MESSAGE = "An authentication profile must be pushed to prevent agent un-enrollment";
    private static final Logger logger = LoggerFactory.getLogger(AuthProfileValidator.class);
    private final AdminModeManager adminModeManager;
    private final SettingsStorage settingsStorage;
    private final MessageBus notifier;

    @Inject
    AuthProfileValidator(final AdminModeManager adminModeManager, SettingsStorage settingsStorage, final MessageBus notifier) {
        this.adminModeManager = adminModeManager;
        this.settingsStorage = settingsStorage;
        this.notifier = notifier;
    }

    @Override
    public ScriptResult apply(String[] parameters) throws CommandException {

        // A missing value defaults to false, so the check passes when the setting has never been
        // stored; the parameters array is not consulted.
        boolean result = settingsStorage.get(PreventUnenrollmentCheck.preventUnenrollmentKey).getBoolean().or(false);

        // Only the setting being on together with admin mode being unconfigured fails; with the
        // setting off, adminModeManager is not queried at all.
        if (result && !adminModeManager.isAdminModeConfigured()) {
            logger.error("- {}", AUTH_PROFILE_MESSAGE);
            notifier.send(DsMessage.create(AUTH_PROFILE_MESSAGE, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
