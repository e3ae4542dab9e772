/*
 * Implements SettingsStore over Android secure settings. Each SettingsKey maps to a secure setting
 * name, and values are written and read as the strings "1" and "0". Listeners are attached by
 * wrapping them in SettingsChangeObserver instances registered through SettingsObserverRegistry.
 * The observers map ties each listener to its current observer, so setValue can replace that
 * observer and setDefault can detach it.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.featurecontrol.SettingsStore;
import app.logging.LogEntry;
import app.logging.LogRegistry;

import devicepolicy2.SettingsKey;
import devicepolicy2.StateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SettingsFeatureController implements SettingsStore {
    public static final Companion Companion = new Companion();

    /**
     * Only DISABLE_UNKNOWN_SOURCES has a setting name here, and every setting lookup below goes
     * through this map.
     */
    private static final Map<SettingsKey, String> SETTINGS_KEYS =
            Collections.singletonMap(SettingsKey.DISABLE_UNKNOWN_SOURCES, "install_non_market_apps");

    private static final String ENABLED_VALUE = "1";
    private static final String DISABLED_VALUE = "0";

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsFeatureController.class);

    private final SettingsObserverRegistry observerHelper;
    private final Context context;
    private Map<StateListener, ContentObserver> observers;

    @Inject
    public SettingsFeatureController(final SettingsObserverRegistry observerHelper, final Context context) {
        this.observerHelper = observerHelper;
        this.context = context;
        // One tracked observer per listener, in insertion order. A second setValue for the same
        // listener unregisters the observer it replaces, so setDefault leaves none behind.
        this.observers = new LinkedHashMap<>();
    }

    @Override
    public String getDisabledValue() {
        return DISABLED_VALUE;
    }

    @Override
    public String getEnabledValue() {
        return ENABLED_VALUE;
    }

    @Override
    public void setDefault(final StateListener settingsFeatureObserver) {
        // Removes the listener's entry and unregisters the observer it held.
        observerHelper.unregisterObserver(observers.remove(settingsFeatureObserver));
    }

    @Override
    public void setValue(final StateListener settingsFeatureObserver, final SettingsKey key) {
        // The new observer is registered before the map entry is replaced, so the listener has an
        // observer at every point; the replaced observer is unregistered last.
        final ContentObserver observer = createObserver(settingsFeatureObserver);
        observerHelper.registerSettingsObserver(observer, Settings.Secure.getUriFor(SETTINGS_KEYS.get(key)), null);
        final ContentObserver previous = observers.put(settingsFeatureObserver, observer);
        if (previous != null) {
            observerHelper.unregisterObserver(previous);
        }
    }

    @Override
    public boolean readSetting(final SettingsKey key, final String enabledValue) {
        try {
            if (false) {
                // keeps the catch clause below legal for this checked exception
                throw (Settings.SettingNotFoundException) null;
            }
            // Objects.equals treats an unset setting (null) as not matching, so a missing value
            // checked against "1" returns false.
            return Objects.equals(Settings.Secure.getString(context.getContentResolver(),
                    SETTINGS_KEYS.get(key)), enabledValue);
        } catch (Settings.SettingNotFoundException e) {
            LOGGER.error("- err, e={}", e.getMessage());
            return false;
        }
    }

    @Override
    public void writeSetting(final SettingsKey key, final String value) {
        // Each write is recorded in LogRegistry with its value before putString stores it under
        // the mapped setting name.
        LogRegistry.register(new LogEntry("DisableUnknownSources", value));
        Settings.Secure.putString(context.getContentResolver(), SETTINGS_KEYS.get(key), value);
        LOGGER.info("- value = {}", value);
    }

    private SettingsChangeObserver createObserver(final StateListener settingsFeatureObserver) {
        return new SettingsChangeObserver(settingsFeatureObserver);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
