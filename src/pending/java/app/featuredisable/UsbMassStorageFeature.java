/*
 * Thin injectable subclass that hands its collaborators to
 * BaseEnterpriseDisableUSBMassStorageFeature under the DisableUsbMediaPlayer key, adding no
 * behaviour of its own.
 */
package app.featuredisable;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.BaseEnterpriseDisableUSBMassStorageFeature;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import usb.control.UsbFunctionControl;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

public class UsbMassStorageFeature extends BaseEnterpriseDisableUSBMassStorageFeature {
  @Inject
  public UsbMassStorageFeature(Context context,
                               SettingsStorage settingsStorage,
                               UsbFunctionControl usbFunctionControl,
                               SdCardManager sdCardManager,
                               TimedValueCache timedValueCache,
                               SettingsObserverRegistry settingsObserverRegistry,
                               BroadcastReceiverRegistrar broadcastReceiverRegistrar) {

    // The base constructor takes the USB function control before the settings storage, the reverse
    // of this constructor's parameter order, so keep this argument order when editing.
    super(context, usbFunctionControl, settingsStorage, "DisableUsbMediaPlayer",
        sdCardManager, timedValueCache, settingsObserverRegistry, broadcastReceiverRegistrar);
  }
}
