/*
 * Applies the Wi-Fi on/off policy by plugging a WifiController into RadioPolicyBase and watching
 * Wi-Fi state broadcasts. The receiver is registered synchronously in the constructor, and only if
 * the controller's isEnabled() is true at that moment. The same call also gates isAdapterAvailable
 * and isRadioEnabled. Each settled enabled or disabled broadcast goes to reenforceOnDeviation,
 * which posts a conflict message when Wi-Fi came on against the policy. The base handler then
 * turns Wi-Fi off through setWifiEnabled2.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.ReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import policy3.PolicyParam;
import wifi.WifiController;

public class EnterpriseMdmWiFiPolicy extends RadioPolicyBase {
    private static final Logger logger = LoggerFactory.getLogger(EnterpriseMdmWiFiPolicy.class);

    private final WifiController wifiController;

    private final PolicyParamInfo policyState = new PolicyParamInfo(PolicyParam.POLICY_PARAM_WIFI);

    private final BroadcastReceiver stateReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                return;
            }

            // Missing extras default to -1, which is logged as UNKNOWN and triggers no
            // re-enforcement.
            final int currentWiFiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            final int previousWiFiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);

            logger.info("Wi-Fi state changed, current Wi-Fi state={}, previous Wi-Fi state={}",
                    wifiStateName(currentWiFiState),
                    wifiStateName(previousWiFiState));

            // ENABLING and DISABLING are skipped, so each completed transition is checked once.
            if (currentWiFiState == WifiManager.WIFI_STATE_ENABLED || currentWiFiState == WifiManager.WIFI_STATE_DISABLED) {
                reenforceOnDeviation(context, policyState);
            }
        }
    };

    @Inject
    public EnterpriseMdmWiFiPolicy(final Context context,
                                   final Handler handler,
                                   final TimedValueCache timedValueCache,
                                   final WifiController controller,
                                   final ReceiverRegistrar receiverRegistrar) {
        super(context, handler, timedValueCache);
        this.wifiController = controller;
        // Checked only once. If isEnabled() is false here, the receiver is never registered, even
        // if isEnabled() turns true later.
        if (wifiController.isEnabled()) {
            receiverRegistrar.registerReceiver(context, stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
        }
    }

    private static String wifiStateName(final int state) {
        return switch (state) {
            case WifiManager.WIFI_STATE_DISABLING -> "TURNING_OFF";
            case WifiManager.WIFI_STATE_DISABLED -> "OFF";
            case WifiManager.WIFI_STATE_ENABLING -> "TURNING_ON";
            case WifiManager.WIFI_STATE_ENABLED -> "ON";
            default -> "UNKNOWN";
        };
    }

    @Override
    protected PolicyParamInfo getPolicyState() {
        return policyState;
    }

    @Override
    protected boolean isAdapterAvailable() {
        return wifiController.isEnabled();
    }

    @Override
    protected boolean isRadioEnabled() {
        // Needs both controller checks, so an unavailable controller reads as radio off and the
        // conflict handler leaves it alone.
        return wifiController.isEnabled() && wifiController.isWifiOn();
    }

    @Override
    protected boolean setRadioEnabled(final boolean enabled) {
        // The result goes straight back through applyRadioState and updateRadioState; false makes
        // setEnabled throw.
        return wifiController.setWifiEnabled2(enabled);
    }
}
