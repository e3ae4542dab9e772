/*
 * On the post-startup bus message, fills the stored Wi-Fi MAC address when the stored value is too
 * short to be a real one. storeMacAddressIfMissing reads the address from the connectivity state
 * immediately when Wi-Fi is already on. Otherwise waitForWifiThenStoreMac registers a one-shot
 * receiver for Wi-Fi state changes and switches Wi-Fi on, and the receiver stores the address when
 * the enabled state arrives. When the Wi-Fi setting is disabled, neither path runs and nothing is
 * stored.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import app.broadcast.ReceiverRegistrar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.agent2.WifiMacAddressStorage;

import app.netinfo.ConnectivityState;

import wifi.WifiController;

/**
 * Stores the Wi-Fi MAC address after startup if it hasn't been stored yet. If Wi-Fi settings are enabled but Wi-Fi
 * is off, Wi-Fi is turned on and the address is stored once Wi-Fi reports being enabled.
 */

@Subscriber
public class WifiMacAddressProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(WifiMacAddressProvider.class);

    /**
     * Stored values of length 1 or less count as missing; only a value of two or more characters
     * skips the lookup.
     */
    private static final int MISSING_MAC_LENGTH = 1;

    private final Context context;
    /**
     * The address is read from here only once Wi-Fi is reported on, either directly or from the
     * state-change receiver.
     */
    private final ConnectivityState macAddressSource;
    private final WifiMacAddressStorage macAddressStore;
    private final WifiController wifiSettings;
    private final ReceiverRegistrar receiverRegistrar;


    @Inject
    public WifiMacAddressProvider(Context applicationContext,
                                  ConnectivityState connectivityStateProvider,
                                  WifiMacAddressStorage macAddress,
                                  WifiController wifiController,
                                  ReceiverRegistrar regReceiver) {
        context = applicationContext;
        macAddressSource = connectivityStateProvider;
        macAddressStore = macAddress;
        wifiSettings = wifiController;
        receiverRegistrar = regReceiver;
    }

    private void waitForWifiThenStoreMac() {
        final BroadcastReceiverWrapper wifiChecker = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        // Unregistering on the first ENABLED state makes the store happen once.
                        // ENABLING and other states are ignored, as is a broadcast lacking the
                        // extra, which is read as UNKNOWN.
                        context.unregisterReceiver(this);

                        LOGGER.warn("Wifi is on now");
                        macAddressStore.setMacAddress(macAddressSource.getMacAddress());
                    }
                }
            }
        };

        // The receiver is registered before Wi-Fi is switched on, so the ENABLED broadcast cannot
        // arrive before anyone listens for it.
        receiverRegistrar.registerReceiver(context, wifiChecker, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
        wifiSettings.setWifiEnabled2(true);
    }

    /**
     * Only acts if Wifi settings is on. If settings is on but Wifi isn't on, Wifi is turned on first.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void storeMacAddressIfMissing() {
        if (macAddressStore.getMacAddress().length() <= MISSING_MAC_LENGTH) {
            if (wifiSettings.isEnabled()) {
                if (!wifiSettings.isWifiOn()) {
                    waitForWifiThenStoreMac();
                } else {
                    LOGGER.warn("Store Mac Address");
                    macAddressStore.setMacAddress(macAddressSource.getMacAddress());
                }
            }
        }
    }

}
