/*
 * Removes Wi-Fi profiles whose security mode is below a minimum read from a settings key, and
 * records their SSIDs in the shared disabled list. The feature counts as on whenever the level is
 * above zero; apply reads the level, and applySecurityLevel then either filters all stored
 * profiles on the executor and listens for Wi-Fi broadcasts, or stops listening and re-enables and
 * clears the disabled profiles. Newly added or updated profiles and the active hidden network are
 * checked through onSettingsChanged and onActiveConfigChanged. Rollback and wipe both reset the
 * level to zero.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;

import com.google.inject.Inject;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import net.quaritor.mobicontrol.core.R;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.ValueLookup;

import execution.Pipeline;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.PreferenceAccessException;
import net.quaritor.mobicontrol.wifi.WiFiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiNetworkInfo;
import wifi.WifiSettingsStore;
import wifi.WifiSettingsView;

public class MinimumWifiSecurityFeature extends BaseWifiProfilesFeature {

    /**
     * Integer setting holding the minimum mode; a missing value is read as 0, which turns the
     * feature off.
     */
    static final SettingsKey MINIMUM_SECURITY_SETTING = SettingsKey.of("DeviceFeature", "MinimumWifiSecurityLevel");

    private static final Logger LOGGER = LoggerFactory.getLogger(MinimumWifiSecurityFeature.class);
    private final ExecutorService executor;
    /**
     * Minimum security mode; profiles with a lower mode are removed, and 0 means no restriction.
     */
    private int requiredSecurityLevel;

    @Inject
    public MinimumWifiSecurityFeature(final Context context, final ValueLookup storage, final ExecutorService executor,
                                      final WifiSettingsStore wifiSettingsStore, final WifiController controller, final SettingsStorage settingsStorage,
                                      final TimedValueCache notifier, final Pipeline taskRunner, final WifiEventReporter wifiActionSender,
                                      final BroadcastReceiverRegistrar receiverRegistry) {
        super(context, storage, wifiSettingsStore, controller, settingsStorage, "MinimumWifiSecurityLevel", notifier, taskRunner, wifiActionSender, receiverRegistry);
        this.executor = executor;
        this.requiredSecurityLevel = 0;
    }

    /**
     * Compares each stored profile's mode with the level, e.g. with level 2 a profile of mode 1 is
     * removed and one of mode 2 is kept.
     */
    private void applySecurityFilter(final int requiredLevel) {
        LOGGER.info("Security filter level: {}", requiredLevel);

        for (final WifiNetworkInfo config : getStoredConfigs()) {
            if (WiFiUtils.toSecurityType(config).getMode() < requiredLevel) {
                applyConfigRestriction(config, false);
            }
        }
    }

    private List<WifiNetworkInfo> getStoredConfigs() {
        return wifiController.getProfiles();
    }

    private void reapplySecurityLevel() {
        applySecurityFilter(requiredSecurityLevel);
    }

    /**
     * Re-enabling runs first because it reads the disabled list that is emptied afterwards; a
     * failed clear is only logged.
     */
    private void clearDisabledProfiles() {
        reEnableDisabledProfiles();
        try {
            getDisabledSsids(getStorage()).removeAll();
        } catch (final PreferenceAccessException e) {
            LOGGER.error("Error clearing preference file", e);
        }
    }

    private void reEnableDisabledProfiles() {
        for (final WifiNetworkInfo config : getStoredConfigs()) {
            try {
                if (getDisabledSsids(getStorage()).hasItem(config.getSsid())) {
                    applyConfigRestriction(config, true);
                }
            } catch (final PreferenceAccessException e) {
                LOGGER.error("Error reading preference file", e);
            }
        }
    }

    /**
     * The level is stored even when unchanged, and the work is repeated on every call. Since
     * currentFeatureState reads the level, the assignment must come before that check: a level
     * above zero filters profiles asynchronously on the executor, while zero drops the receiver
     * and clears the disabled list.
     */
    private void applySecurityLevel(final int requiredLevel) {
        LOGGER.debug("Applying - current security={}, required security={}", requiredSecurityLevel, requiredLevel);
        if (requiredSecurityLevel != requiredLevel) {
            requiredSecurityLevel = requiredLevel;
            LOGGER.debug("Minimum Wi-Fi security level updated to {}", requiredSecurityLevel);
        }

        if (currentFeatureState()) {
            executor.submit(this::reapplySecurityLevel);
            registerContextReceiver("android.net.wifi.supplicant.STATE_CHANGE", "android.net.wifi.WIFI_AP_STATE_CHANGED");
        } else {
            unregisterContextReceiver();
            executor.submit(this::clearDisabledProfiles);
        }
    }

    /**
     * With the flag false the profile is removed: disconnect first if it is the active network,
     * record its SSID as disabled, remove it by id, reconnect if it was active, and send the
     * toast. A failed preference write is logged and the removal still happens. With the flag
     * true, auto-join is set for the id and a reconnect follows when the connection is valid.
     */
    private synchronized void applyConfigRestriction(final WifiNetworkInfo config, final boolean isSecurityLevelLessThanRequired) {
        if (isSecurityLevelLessThanRequired) { // the restriction is taken off, re-enable the profile.
            wifiController.setAutoJoinById(config.getNetworkId(), false);

            LOGGER.debug("Server policy restriction taken off, re-enabled Wi-Fi profile (SSID={})", config.getSsid());

            final WifiSettingsView activeWiFi = wifiController.getConnectionInfo2();
            if (activeWiFi.isValid()) {
                wifiController.connect();
            }
        } else { // security level is less than the required level.
            final WifiSettingsView activeWiFi = wifiController.getConnectionInfo2();
            boolean needToReconnect = false;

            if (activeWiFi.isValid() && WiFiUtils.equalsIgnoreQuotes(activeWiFi.getSsid(), config.getSsid())) {
                // If server policy enforced general SSID restriction and
                // that SSID is currently in use => disconnect to stop usage!
                wifiController.disconnect();
                needToReconnect = true;
            }

            // Add to MDM manage disabled SSID list
            try {
                getDisabledSsids(getStorage()).add(config.getSsid());
            } catch (final PreferenceAccessException e) {
                LOGGER.error("Error writing to preference file", e);
            }

            wifiController.removeNetworkById(config.getNetworkId());

            if (needToReconnect) {
                wifiController.connect();
            }

            LOGGER.info("Server policies restrict the use of Wi-Fi profile (SSID={}) not meeting the required security level {}", config.getSsid(),
                    requiredSecurityLevel);

            // issue server alert!
            getNotifier().updateValue(getToastMessage());
        }
    }

    /**
     * Only a non-null hidden config is checked, so a null argument, as the base timer passes, does
     * nothing here. An unmatched config is logged and left alone.
     */
    @Override
    protected void onActiveConfigChanged(final WifiSettingsView activeWiFi) {
        LOGGER.debug("Active wifi:\n\t{}", activeWiFi);

        if (activeWiFi != null && activeWiFi.isHidden()) {
            final WifiNetworkInfo config = WiFiUtils.findById(activeWiFi.getSecurityType(), getStoredConfigs());

            if (config == null) {
                LOGGER.warn("No configuration match found to delete (SSID={})", activeWiFi.getSsid());
                return;
            }

            final int security = WiFiUtils.toSecurityType(config).getMode();

            LOGGER.debug("Mode: {}", security);

            if (security < requiredSecurityLevel) {
                applyConfigRestriction(config, false);
            }
        }
    }

    /**
     * Every settings message removes its SSID from the disabled list, whatever the action or
     * result, so a re-pushed profile is no longer treated as disabled. A successful add or update
     * is then checked against the level; incomplete or unknown profiles are skipped.
     */
    @Override
    protected void onSettingsChanged(final String what, final String ssid, final int result) {
        super.onSettingsChanged(what, ssid, result);

        try {
            if (getDisabledSsids(getStorage()).hasItem(ssid)) {
                getDisabledSsids(getStorage()).remove(ssid);
            }
        } catch (final PreferenceAccessException e) {
            LOGGER.error("Error reading/writing from preference file", e);
        }

        if (currentFeatureState() && result >= 0 && ("WIFI_ADD".equals(what) || "WIFI_UPDATE".equals(what))) {
            final WifiNetworkInfo settings = WiFiUtils.findBySsid(ssid, getStoredConfigs()).orNull();
            if (WiFiUtils.isComplete(settings)) {
                final int security = WiFiUtils.toSecurityType(settings).getMode();

                if (security < requiredSecurityLevel) {
                    applyConfigRestriction(settings, false);
                }
            }
        }
    }

    @Override
    public void apply() {
        // Does nothing while the controller is disabled.
        if (wifiController.isEnabled()) {
            applySecurityLevel(getSettingsStorage().find(MINIMUM_SECURITY_SETTING).asInteger().or(0));
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.toast_enforce_wifi_min_security);
    }

    /**
     * Rollback is needed whenever a nonzero level is in force.
     */
    @Override
    public boolean isRollbackNeeded() {
        return requiredSecurityLevel != 0;
    }

    @Override
    protected void rollbackInternal() {
        // Level 0 turns the feature off, so applySecurityLevel re-enables and clears the disabled
        // profiles; wipe below does the same.
        if (wifiController.isEnabled()) {
            LOGGER.info("Rollback {} to {}", getKeys(), 0);
            applySecurityLevel(0);
        }
    }

    @Override
    protected void wipeInternal() {
        if (wifiController.isEnabled()) {
            LOGGER.info("Wiping {} to {}", getKeys(), 0);
            applySecurityLevel(0);
        }
    }

    /**
     * The level alone decides the state, so the base class flag set by setFeatureState is not read
     * here.
     */
    @Override
    public Boolean currentFeatureState() {
        return requiredSecurityLevel > 0;
    }
}
