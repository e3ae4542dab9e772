/*
 * Blocks Wi-Fi profiles the server did not push and restores managed ones. On each check it
 * rebuilds the managed list, removes networks that are neither managed nor in the restore-point
 * snapshot, then restores managed profiles that were forgotten or modified.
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

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiNetworkInfo;
import wifi.WifiSettingsStore;
import wifi.WifiSettingsView;

public class DisableWifiProfilesFeature extends BaseWifiProfilesFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(DisableWifiProfilesFeature.class);

    @Inject
    public DisableWifiProfilesFeature(final Context context, final ValueLookup storage, final WifiSettingsStore wifiSettingsStore,
                                      final WifiController controller, final SettingsStorage settingsStorage, final TimedValueCache notifier,
                                      final Pipeline taskRunner, final WifiEventReporter wifiActionSender, final BroadcastReceiverRegistrar receiverRegistry) {
        super(context, storage, wifiSettingsStore, controller, settingsStorage, "DisableWifiProfiles", notifier, taskRunner, wifiActionSender, receiverRegistry);
    }

    @Override
    protected synchronized void onActiveConfigChanged(final WifiSettingsView settings) {
        LOGGER.debug("Begin");
        refreshManagedSsids();

        // The snapshot is read before the live list and before the removal pass, so both steps
        // compare against the state at the last restore point.
        final List<WifiNetworkInfo> knownProfiles = getAvailableConfigs();
        List<WifiNetworkInfo> wfNetworks = wifiController.getProfiles();

        // Runs even when nothing is managed; in that case every profile added since the snapshot
        // is unmanaged and is removed.
        checkNewNetwork(wfNetworks, settings);

        if (hasManagedSsids()) {
            restoreManagedSsids(knownProfiles, wfNetworks);
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.toast_disable_wifi_profiles);
    }
}
