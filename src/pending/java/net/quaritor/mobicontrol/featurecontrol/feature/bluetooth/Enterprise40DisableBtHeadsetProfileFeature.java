/*
 * Enforces a boolean setting that, while true, disconnects Bluetooth headsets so calls cannot be
 * routed through them. The constructor posts work to the given handler that fetches the default
 * adapter and requests the headset profile proxy. Until that work finds an adapter, apply() and
 * setFeatureState() do nothing, and until the proxy arrives, existing connections cannot be
 * listed. Once the feature is enabled, headsets already connected are dropped at once and a
 * receiver drops each newly connected one; each drop posts a toast message through the notifier.
 * Subclasses change how a single device is disconnected by overriding disableDevice().
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.List;

import app.settings.SettingsStorage;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import app.resources5.ResourceIds;
import bluetooth2.BluetoothDeviceManager;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disabling bluetooth headset support.
 */
public class Enterprise40DisableBtHeadsetProfileFeature extends SettingsBooleanFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise40DisableBtHeadsetProfileFeature.class);

    private final BluetoothDeviceManager headsetDisabler;

    private final BroadcastReceiver stateReceiver;

    private final BroadcastReceiverRegistrar receiverRegistrar;

    private final Context context;

    /**
     * Last state set through setFeatureState(), starting false. It decides whether the receiver is
     * registered and whether a newly connected proxy triggers disconnects.
     */
    private boolean featureState;

    /**
     * Written on the handler's thread and read by apply() and setFeatureState(); stays null on a
     * device without a Bluetooth adapter.
     */
    private volatile BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null only between the headset service connecting and disconnecting.
     */
    private volatile BluetoothHeadset headsetProfile;
    private final TimedValueCache notifier;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile loadedProfile) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = (BluetoothHeadset) loadedProfile;
                LOGGER.debug("Bluetooth Headset connected");
                // A proxy that connects after the feature was turned on catches up on headsets
                // that connected in the meantime.
                if (currentFeatureState()) {
                    disableConnectedDevices();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = null;
            }
        }
    };

    /**
     * @param aContext         An execution context.
     * @param aSettingsStorage The settings storage.
     * @param aNotifier        Time's value cache.
     */
    @Inject
    public Enterprise40DisableBtHeadsetProfileFeature(Context aContext,
                                              SettingsStorage aSettingsStorage,
                                              TimedValueCache aNotifier,
                                              final Handler handler,
                                              final BroadcastReceiverRegistrar aReceiverRegistrar,
                                              BluetoothDeviceManager aHeadsetManager) {
        // The feature's on/off value is stored under the DisableBTOutgoingCalls key.
        super(aSettingsStorage, DeviceFeature.createKey("DisableBTOutgoingCalls"));
        context = aContext;
        notifier = aNotifier;
        stateReceiver = new DisableBtHeadsetProfileReceiver();
        receiverRegistrar = aReceiverRegistrar;
        headsetDisabler = aHeadsetManager;
        // The adapter lookup and proxy request run later on the handler, not during construction.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
                }
            }
        });
    }

    private void disableCallsVia(BluetoothDevice device) {
        LOGGER.info("Disabling Bluetooth audio calls via {} due to server policy ..", device.getName());
        disableDevice(device);
        // A toast is posted after each device, so several connected headsets give several updates.
        notifier.updateValue(getToastMessage());
    }

    /**
     * Synchronized so that the proxy callback and setFeatureState() do not walk the device list at
     * the same time. A null proxy, or a null or empty list, does nothing.
     */
    private synchronized void disableConnectedDevices() {
        if (headsetProfile != null) {
            final List<BluetoothDevice> devices = headsetProfile.getConnectedDevices();
            if (devices != null && !devices.isEmpty()) {
                for (BluetoothDevice device : devices) {
                    disableCallsVia(device);
                }
            }
        }
    }

    private class DisableBtHeadsetProfileReceiver extends BroadcastReceiverWrapper {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            // A missing state reads as disconnected; only a transition to connected is acted on.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                disableCallsVia(intent.<BluetoothDevice>getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    }

    private void registerStateReceiver() {
        receiverRegistrar.registerForActions(stateReceiver, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    }

    private void unregisterStateReceiver() {
        receiverRegistrar.unregister();
    }

    @Override
    public void apply() throws FeatureControlException {
        // Nothing is applied before the handler has found an adapter. setFeatureState() is called
        // only when the wanted value differs from the stored one.
        if (bluetoothAdapter != null) {
            boolean shouldBeEnabled = shouldFeatureBeEnabled();

            if (currentFeatureState() != shouldBeEnabled) {
                LOGGER.info("applying {} to {}", getKeys(), shouldBeEnabled);
                setFeatureState(shouldBeEnabled);
                LOGGER.debug("- current state={}", currentFeatureState());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToastMessage() {
        return context.getString(ResourceIds.headsetToastMessage);
    }

    protected void disableDevice(BluetoothDevice device) {
        headsetDisabler.disconnectHeadset(headsetProfile, device);
    }

    @Override
    public void setFeatureState(boolean desiredState) {
        if (bluetoothAdapter != null) {
            // Only turning the feature on disconnects headsets; turning it off leaves existing
            // connections in place.
            if (desiredState && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                // device is already connected, disable instantly
                disableConnectedDevices();
            }
            featureState = desiredState;

            // The receiver is registered while the feature is on and unregistered when it is off.
            if (currentFeatureState()) {
                registerStateReceiver();
            } else {
                unregisterStateReceiver();
            }
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return featureState;
    }
}
