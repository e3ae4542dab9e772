/*
 * Time-setting feature for the global "auto_time" setting, which switches network-provided time.
 * It passes true as the enabled flag to the base class. It observes the matching Settings.Global
 * URI so outside changes to the setting reach the feature's observer.
 */
package app.timesync;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

public class AutoTimeFeature extends TimeSettingFeature {

    public static final String AUTO_TIME_KEY = "auto_time";

    @Inject
    public AutoTimeFeature(final Context context,
                           final SettingsStorage storage,
                           final SecureSettingsManager secureSettings,
                           final TimedValueCache notifier,
                           final SettingsObserverRegistry settingsObserverRegistry) {
        super(context, storage, secureSettings, notifier, AUTO_TIME_KEY, true, settingsObserverRegistry);
        // The URI names the same key as settingName, so the observer watches the value this
        // feature writes.
        setObservedUri(Settings.Global.getUriFor(AUTO_TIME_KEY));
    }
}
