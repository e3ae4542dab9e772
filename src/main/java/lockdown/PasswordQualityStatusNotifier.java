package lockdown;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a warning through the message bus when no password quality is required and the feature
 * toggle is on.
 */
public class PasswordQualityStatusNotifier {
    private static final Logger LOG = LoggerFactory.getLogger(PasswordQualityStatusNotifier.class);

    private final MessageBus notificationService;
    private final Context context;
    private final FeatureStateToggle settingsChecker;
    private final PasswordPolicyManager passwordPolicyManager;

    /**
     * Creates a new instance of this class.
     *
     * @param notificationService   The notification service to use.
     * @param context               The application Context object.
     * @param settingsChecker       Used to check if notification is enabled.
     * @param passwordPolicyManager Used to check current PasswordPolicy.
     */
    @Inject
    public PasswordQualityStatusNotifier(MessageBus notificationService, Context context, FeatureStateToggle settingsChecker,
            PasswordPolicyManager passwordPolicyManager) {
        this.notificationService = notificationService;
        this.context = context;
        this.settingsChecker = settingsChecker;
        this.passwordPolicyManager = passwordPolicyManager;
    }

    /**
     * Gets the status bar message.
     *
     * @return The status bar message.
     */
    private String getStatusBarMessage() {
        return context.getString(R.string.status_bar_is_expandable);
    }

    /**
     * Checks if the password quality is set.
     *
     * @return True if the password quality is set, false otherwise.
     */
    private boolean isPasswordQualitySet() {
        int quality;
        try {
            quality = passwordPolicyManager.getActivePolicy().getPasswordQuality().getSystemQuality();
        } catch (PasswordPolicyException e) {
            LOG.error("Failed to get password quality.", e);
            return false;
        }

        // PASSWORD_QUALITY_UNSPECIFIED means no quality requirement. Any other value counts as
        // set.
        return quality != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
    }

    /**
     * Sends a warning message if the password quality is not set and the checked setting is enabled.
     */
    public void notifyIfNeeded() {
        // The policy is read first, even when the feature is disabled. Every call that meets both
        // conditions sends the warning, and nothing here suppresses repeats.
        if (!isPasswordQualitySet() && settingsChecker.isFeatureEnabled()) {
            notificationService.sendMessage(DsMessage.create(getStatusBarMessage(), LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
        }
    }
}
