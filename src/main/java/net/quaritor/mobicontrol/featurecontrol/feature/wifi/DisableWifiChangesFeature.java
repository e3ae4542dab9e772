/*
 * Restores managed Wi-Fi profiles that were edited or forgotten on the device, without removing
 * profiles added locally. It runs the base class restore timer with a 2000 ms delay and a 6000 ms
 * period, and on each check rebuilds the managed SSID list, then compares the restore-point
 * snapshot with the live profile list.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;

import com.google.inject.Inject;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import net.quaritor.mobicontrol.core.R;
import app.settings.SettingsStorage;
import app.util2.ValueLookup;

import execution.Pipeline;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiSettingsStore;
import wifi.WifiSettingsView;

public class DisableWifiChangesFeature extends BaseWifiProfilesFeature {
    private static final int DEFAULT_RESTORE_DELAY2 = 2 * 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(DisableWifiChangesFeature.class);

    @Inject
    public DisableWifiChangesFeature(final Context context, final ValueLookup storage,
                                     final WifiSettingsStore wifiSettingsStore, final WifiController controller,
                                     final SettingsStorage settingsStorage, final TimedValueCache notifier, final Pipeline taskRunner,
                                     final WifiEventReporter wifiActionSender, final BroadcastReceiverRegistrar receiverRegistry) {
        super(context, storage, wifiSettingsStore, controller, settingsStorage, "DisableWifiChanges", notifier, taskRunner, wifiActionSender, receiverRegistry);

        // 3 * 2000 gives a 6000 ms period, shorter than the 8000 ms default.
        setRestoreTiming(DEFAULT_RESTORE_DELAY2, 3 * 2000);
    }

    @Override
    protected synchronized void onActiveConfigChanged(final WifiSettingsView config) {
        LOGGER.debug("Begin");

        refreshManagedSsids();

        // Skipped when no SSIDs are managed; the snapshot is passed as the managed list and the
        // live profiles as the available list.
        if (hasManagedSsids()) {
            restoreManagedSsids(getAvailableConfigs(), wifiController.getProfiles());
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.toast_disable_wifi_profiles_changes);
    }
}
