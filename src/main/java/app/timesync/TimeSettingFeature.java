/*
 * Base for features that control one named system setting. The setting reads as active when its
 * integer value is above zero, and it is written as "1" or "0" through the secure settings
 * manager. applyState is the package-level entry the sync managers call, and it delegates to
 * setFeatureState.
 */
package app.timesync;

import android.content.Context;
import android.provider.Settings;

import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

public abstract class TimeSettingFeature extends PreferenceFeature {

    private static final Logger log = LoggerFactory.getLogger(TimeSettingFeature.class);

    private final SecureSettingsManager secureSettings;
    private final String settingName;

    protected TimeSettingFeature(
            final Context context, final SettingsStorage storage, final SecureSettingsManager secureSettings,
            final TimedValueCache notifier, final String settingName,
            boolean enabled,
            final SettingsObserverRegistry settingsObserverRegistry) {
        super(context, storage, settingName, notifier, enabled, settingsObserverRegistry);
        this.secureSettings = secureSettings;
        this.settingName = settingName;
    }

    @Override
    protected boolean isPreferenceActive(final Context context) {

        try {
            // Any value above zero counts as active, so 2 reads as on just like 1.
            return Settings.System.getInt(context.getContentResolver(), settingName) > 0;
        } catch (Settings.SettingNotFoundException e) {
            log.error("exception", e);
            // A missing setting counts as inactive instead of failing the caller.
            return false;
        }
    }

    @Override
    protected void applyPreferenceState(final Context context, final boolean active) {
        // The result of the write is not checked.
        secureSettings.writeGlobalSetting(settingName, active ? "1" : "0");
    }

    /**
     * Package-private bridge that lets the sync managers reach the protected setFeatureState.
     */
    void applyState(boolean value) throws FeatureControlException {
        setFeatureState(value);
    }

}
