/*
 * Mirrors a stored boolean into a named Android secure setting as "1" or "0" through
 * DevicePolicyManager.setSecureSetting, and reads the current state back from Settings.Secure.
 * While the feature is on, a ContentObserver watches that setting's URI and calls the inherited
 * apply() when the setting changes. Turning the feature off stops the watching.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables or disables the specified secure setting.
 */
abstract class SecureSettingFeature extends SettingsBooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(SecureSettingFeature.class);

    /**
     * Built with a null Handler, so onChange runs on whichever thread delivers the notification.
     * Notifications flagged as self-changes are skipped, and a failed re-apply is only logged.
     */
    private final ContentObserver settingObserver = new ContentObserver(null) {
        @Override
        public void onChange(final boolean selfChange) {
            if (!selfChange) {
                try {
                    getLogger().debug("Reapplying DFC");
                    apply();
                } catch (FeatureControlException exception) {
                    getLogger().error("Failed to revert change", exception);
                }
            }
            super.onChange(selfChange);
        }
    };
    private final Context context;
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final String settingName;

    SecureSettingFeature(Context context,
                         @Admin final ComponentName adminComponent,
                         final SettingsStorage settingsStorage,
                         final SettingsKey settingKey,
                         final String settingName,
                         final DevicePolicyManager devicePolicyManager) {

        super(settingsStorage, settingKey);

        this.context = context;
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settingName = settingName;
    }

    /**
     * Static accessor that lets the observer's anonymous class reach the logger.
     */
    static Logger getLogger() {
        return logger;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws FeatureControlException {
        logger.debug("expectedState: {}", expectedState);

        devicePolicyManager.setSecureSetting(adminComponent, settingName, expectedState ? "1" : "0");

        final ContentResolver contentResolver = context.getContentResolver();
        // Unregistering first stops repeated true calls from stacking duplicate registrations of
        // the same observer; a false value only unregisters.
        if (expectedState) {
            contentResolver.unregisterContentObserver(settingObserver);
            // notifyForDescendants is false, so only the exact URI of this setting triggers the
            // observer.
            contentResolver.registerContentObserver(Settings.Secure.getUriFor(settingName), false, settingObserver);
        } else {
            contentResolver.unregisterContentObserver(settingObserver);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // A missing setting returns null, which does not equal "1", so it reads as disabled; any
        // value other than "1" also reads as disabled.
        final boolean isEnabled = "1".equals(Settings.Secure.getString(context.getContentResolver(), settingName));

        logger.debug("isEnabled: {}", isEnabled);
        return isEnabled;
    }
}
