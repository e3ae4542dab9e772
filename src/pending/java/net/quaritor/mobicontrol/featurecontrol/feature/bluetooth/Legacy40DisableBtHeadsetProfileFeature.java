/*
 * Disconnects each headset through BluetoothFacade instead of through the device manager and the
 * headset proxy; all detection, state and receiver handling is inherited.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import app.exceptions2.SaveException;
import bluetooth.BluetoothFacade;
import bluetooth2.BluetoothDeviceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disabling bluetooth headset support.
 */
public class Legacy40DisableBtHeadsetProfileFeature extends Enterprise40DisableBtHeadsetProfileFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(Legacy40DisableBtHeadsetProfileFeature.class);

    private final BluetoothFacade headsetCallDisabler;

    /**
     * @param aContext         An execution context.
     * @param aSettingsStorage The settings storage.
     * @param aNotifier        Time's value cache.
     */
    @Inject
    public Legacy40DisableBtHeadsetProfileFeature(final Context aContext,
                                                  final BluetoothFacade aHeadsetCallDisabler,
                                                  final SettingsStorage aSettingsStorage,
                                                  final TimedValueCache aNotifier,
                                                  final Handler handler,
                                                  final BroadcastReceiverRegistrar aReceiverRegistrar,
                                                  BluetoothDeviceManager aHeadsetManager) {
        // The device manager is still passed up, but it is used only by the superclass
        // disableDevice(), which this class overrides.
        super(aContext, aSettingsStorage, aNotifier, handler, aReceiverRegistrar, aHeadsetManager);
        headsetCallDisabler = aHeadsetCallDisabler;
    }

    @Override
    protected void disableDevice(BluetoothDevice device) {
        // A SaveException is logged at debug level and swallowed, so disableCallsVia() still posts
        // its toast even when the disconnect failed.
        try {
            headsetCallDisabler.disconnectHeadset(device);
        } catch (SaveException exception) {
            LOGGER.debug("Failed to disable bluetooth headset", exception);
        }
    }
}
