/*
 * Applies the Bluetooth on/off policy by giving RadioPolicyBase a BluetoothAdapter and a receiver
 * for adapter state broadcasts. The constructor posts the adapter lookup and the receiver
 * registration to the handler. Until that runnable runs, the adapter is null, isAdapterAvailable
 * is false and setEnabled fails. Each settled ON or OFF broadcast goes to reenforceOnDeviation,
 * which posts a conflict message when Bluetooth came on against the policy. The base handler then
 * switches Bluetooth off through setRadioEnabled.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.ReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import policy3.PolicyParam;

public class EnterpriseMdmBluetoothPolicy extends RadioPolicyBase {
    private static final Logger logger = LoggerFactory.getLogger(EnterpriseMdmBluetoothPolicy.class);

    private final PolicyParamInfo policyState = new PolicyParamInfo(PolicyParam.POLICY_PARAM_BLUETOOTH);

    /**
     * Written once on the handler thread. It stays null when getDefaultAdapter returns null, and
     * then no receiver is registered.
     */
    private BluetoothAdapter bluetoothAdapter;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }

            // A missing extra yields 0, which is used only for logging unless it equals STATE_ON
            // or STATE_OFF.
            final int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);

            logger.info("Bluetooth state changed, current BT state={}, previous BT state{}", bluetoothStateName(currentState), bluetoothStateName(previousState));

            // Transitional TURNING_ON and TURNING_OFF states are skipped, so the policy is checked
            // once per settled change.
            if (currentState == BluetoothAdapter.STATE_ON || currentState == BluetoothAdapter.STATE_OFF) {
                reenforceOnDeviation(context, policyState);
            }
        }
    };

    @Inject
    public EnterpriseMdmBluetoothPolicy(final Context context,
                                        final Handler handler,
                                        final TimedValueCache timedValueCache,
                                        final ReceiverRegistrar receiverRegistrar) {
        super(context, handler, timedValueCache);
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    receiverRegistrar.registerReceiver(context, stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
                }
            }
        });
    }

    /**
     * Maps adapter states to labels for the log line; any other value becomes UNKNOWN.
     */
    private static String bluetoothStateName(final int state) {
        return switch (state) {
            case BluetoothAdapter.STATE_OFF -> "OFF";
            case BluetoothAdapter.STATE_ON -> "ON";
            case BluetoothAdapter.STATE_TURNING_ON -> "TURNING_ON";
            case BluetoothAdapter.STATE_TURNING_OFF -> "TURNING_OFF";
            default -> "UNKNOWN";
        };
    }

    @Override
    protected PolicyParamInfo getPolicyState() {
        return policyState;
    }

    @Override
    protected boolean isAdapterAvailable() {
        return bluetoothAdapter != null;
    }

    @Override
    protected boolean isRadioEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    protected boolean setRadioEnabled(final boolean enabled) {
        // Uses the adapter without a null check. The base reaches this only after setEnabled's
        // isAdapterAvailable check or when isRadioEnabled is true, and both need a non-null
        // adapter.
        if (enabled) {
            return bluetoothAdapter.enable();
        }
        return bluetoothAdapter.disable();
    }
}
