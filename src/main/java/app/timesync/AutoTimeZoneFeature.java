/*
 * Time-setting feature for the global "auto_time_zone" setting that, while active, pins the
 * setting to the value stored under "Info"/"AutoTimeSync". Enabling records the device's current
 * value, applies the stored one and starts observing. The observer writes the stored value back
 * whenever the setting drifts from it, and posts a notice through the value cache. Disabling stops
 * observing and restores the recorded value.
 */
package app.timesync;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.PreferenceObserver;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class AutoTimeZoneFeature extends TimeSettingFeature {

    private static final Logger log = LoggerFactory.getLogger(AutoTimeZoneFeature.class);

    public static final String AUTO_TIME_ZONE_KEY = "auto_time_zone";
    static final String AUTO_TIME_SYNC_KEY = "AutoTimeSync";
    private final SettingsStorage settings;
    private final TimedValueCache notifier;
    /**
     * Target value enforced while the feature is on; it is reloaded from settings on every enable
     * and read by the observer.
     */
    private boolean autoTimeZoneEnabled = true;

    @Inject
    AutoTimeZoneFeature(
            final Context context,
            final SettingsStorage storage,
            final SecureSettingsManager secureSettings,
            final TimedValueCache notifier,
            final SettingsObserverRegistry settingsObserverRegistry) {
        super(context, storage, secureSettings, notifier, AUTO_TIME_ZONE_KEY, false, settingsObserverRegistry);
        this.settings = storage;
        this.notifier = notifier;
        registerObserver();
        setObservedUri(Settings.Global.getUriFor(AUTO_TIME_ZONE_KEY));
    }

    private void registerObserver() {
        setPreferenceObserver(new PreferenceObserver(this, notifier) {

            @Override
            public void onChange(final boolean selfChange) {
                // Ignores changes flagged as caused by this observer itself.
                if (selfChange) {
                    return;
                }

                // Enforces only while the feature is on.
                if (currentFeatureState()) {
                    // Example: the stored target is true and the user turns auto time zone off, so
                    // isPreferenceActive reads 0. The values differ, so 1 is written back.
                    if (autoTimeZoneEnabled != isPreferenceActive(getContext())) {
                        applyPreferenceState(getContext(), autoTimeZoneEnabled);

                        String action = autoTimeZoneEnabled ? "Enabling" : "Disabling";
                        log.debug("{} auto time zone", action);
                        notifier.updateValue(getToastMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void setFeatureState(boolean state) {
        if (state) {
            // Remembers the device's value before overriding it, so the disable branch can restore
            // it.
            setPreferenceEnabled(isPreferenceActive(getContext()));
            autoTimeZoneEnabled = settings.get(SettingsKey.of("Info", AUTO_TIME_SYNC_KEY)).asBoolean().or(Boolean.TRUE);
            applyPreferenceState(getContext(), autoTimeZoneEnabled);
            // Registered after the write, so observing starts with the stored value already
            // applied.
            registerPreferenceObserver();
        } else {
            stopObserving();
            // Restores the remembered value only when it differs from the current one, which
            // avoids a redundant write.
            if (isPreferenceEnabled() != isPreferenceActive(getContext())) {
                applyPreferenceState(getContext(), isPreferenceEnabled());
            }
        }

        // Set after either branch completes.
        enabled = state;
    }
}
