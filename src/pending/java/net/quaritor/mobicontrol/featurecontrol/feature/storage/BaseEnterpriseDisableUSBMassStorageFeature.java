/*
 * Keeps USB mass storage switched off as a device policy on top of PreferenceFeature.
 * setFeatureState logs the change. While the feature is active, it registers one shared
 * UsbMediaReceiver for file-scheme media mounted and shared intents and for USB state and attach
 * actions; otherwise it unregisters. applyPreferenceState writes the secure mass-storage setting
 * and switches both the SD card share and the USB function. Each broadcast handled while active
 * goes to onUsbStateChanged, which clears the setting when sharing is on, forces sharing off and
 * posts the toast message on a connected intent.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;

import usb.control.UsbFunctionControl;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources5.ResourceIds;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;

public abstract class BaseEnterpriseDisableUSBMassStorageFeature extends PreferenceFeature {
    private static final Logger log = LoggerFactory.getLogger(BaseEnterpriseDisableUSBMassStorageFeature.class);

    private final Context context;
    private final UsbFunctionControl usbShareListener;
    private final SdCardManager sdCardManager;
    private final TimedValueCache notifier;
    private final BroadcastReceiver usbMediaReceiver;
    private final BroadcastReceiverRegistrar receiverRegistrar;

    @Inject
    protected BaseEnterpriseDisableUSBMassStorageFeature(final Context context,
                                                         final UsbFunctionControl usbFunctionControl,
                                                         final SettingsStorage settingsStorage,
                                                         final String featureKeyName,
                                                         final SdCardManager sdCardManager,
                                                         final TimedValueCache notifier,
                                                         final SettingsObserverRegistry observerRegistry,
                                                         final BroadcastReceiverRegistrar receiverRegistrar) {
        super(context, settingsStorage, featureKeyName, notifier, true, observerRegistry);

        // Only context and sdCardManager are checked here; the other dependencies are stored as
        // given.
        Preconditions2.checkNotNullWithMessage(context, "context parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(sdCardManager, "sdCardManager parameter can't be null.");

        this.notifier = notifier;
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.usbMediaReceiver = new UsbMediaReceiver();
        this.receiverRegistrar = receiverRegistrar;
        this.usbShareListener = usbFunctionControl;
    }

    static Logger getLogger() {
        return log;
    }

    protected void registerMediaFilters(final IntentFilter... filters) {
        receiverRegistrar.registerFilters(usbMediaReceiver, filters);
    }

    /**
     * Share errors are logged, not thrown, and the USB function switch below still runs: true
     * gives enableUsbShare then enableMtp, false gives disableUsbShare then enableAccessory.
     */
    @SuppressWarnings("squid:S3973")
    protected void setUsbShareEnabled(final boolean enable) {
        try {
            if (enable) {
                log.debug("Enabling USB share ..");
                sdCardManager.enableUsbShare();
            } else {
                log.debug("Disabling USB share ..");
                sdCardManager.disableUsbShare();
            }
        } catch (final SdCardException e) {
            log.warn("Failed USB share operation, err=", e);
        }

        if (enable) {
            usbShareListener.enableMtp();
        } else {
            usbShareListener.enableAccessory();
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.DISABLE_WIFI);
    }

    @Override
    protected boolean isPreferenceActive(final Context context) {
        final int enabled;

        // A setting that was never written counts as inactive; any positive value counts as
        // active, so 1 gives true and 0 gives false.
        try {
            enabled = Settings.Secure.getInt(context.getContentResolver(), "usb_mass_storage_enabled");
        } catch (final Settings.SettingNotFoundException e) {
            log.error("- err, e=", e);
            return false;
        }

        return enabled > 0;
    }

    protected void registerContextReceiver(final String... contextActions) {
        this.receiverRegistrar.registerForActions(usbMediaReceiver, contextActions);
    }

    @Override
    public void rollback() throws FeatureControlException {
        // The receiver is unregistered before the parent rollback runs.
        unregisterContextReceiver();
        super.rollback();
    }

    @SuppressWarnings("squid:S3973")
    @Override
    protected void setFeatureState(final boolean newValue) throws FeatureControlException {
        super.setFeatureState(newValue);
        // The logged flag is the inverse of newValue.
        LogRegistry.register(new LogEntry("DisableMassStorage", !newValue));

        // Branches on currentFeatureState() as read after the parent's setFeatureState has run
        // with newValue.
        if (currentFeatureState()) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            // With a data scheme set, the filter only matches media intents whose data is a file
            // URI.
            filter.addDataScheme("file");

            // Both registrations attach the same usbMediaReceiver, so media intents and USB
            // actions all end in onUsbStateChanged.
            registerMediaFilters(filter);
            registerContextReceiver("android.hardware.usb.action.USB_STATE",
                    "android.hardware.usb.action.USB_DEVICE_ATTACHED",
                    "android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        } else {
            unregisterContextReceiver();
        }
    }

    @Override
    protected void applyPreferenceState(final Context context, final boolean newValue) {
        // Stores 1 for true and 0 for false, matching the positive-means-active read in
        // isPreferenceActive.
        Settings.Secure.putInt(context.getContentResolver(), "usb_mass_storage_enabled", newValue ? 1 : 0);
        log.info("- enabled={}", newValue);

        setUsbShareEnabled(newValue);
    }

    protected void unregisterContextReceiver() {
        receiverRegistrar.unregister();
    }

    protected String getFeatureName() {
        return this.getClass().getSimpleName();
    }

    protected TimedValueCache getNotifier() {
        return notifier;
    }

    /**
     * True when any of the four checks reports sharing; an SdCardException makes the whole result
     * false.
     */
    protected boolean isUsbShareActive() {
        try {
            return sdCardManager.isUsbShareConnected()
                    || usbShareListener.isFunctionEnabled("mass_storage")
                    || usbShareListener.isFunctionEnabled("mtp")
                    || usbShareListener.isFunctionEnabled("ptp");
        } catch (SdCardException exception) {
            return false;
        }
    }

    @SuppressWarnings("squid:S3973")
    protected void onUsbStateChanged(final Context context, final Intent intent) {
        log.debug("intent={}", intent);

        // The setting is only rewritten when it or a share is on, but sharing is forced off on
        // every call.
        if (isPreferenceActive(context) || isUsbShareActive()) {
            Settings.Secure.putInt(context.getContentResolver(), "usb_mass_storage_enabled", 0);
            log.info("- enabled={}", false);
        }

        setUsbShareEnabled(false);

        // The toast message goes to the notifier only when the intent's "connected" extra is true;
        // a missing extra counts as false.
        if (intent.getBooleanExtra("connected", false)) {
            getNotifier().updateValue(getToastMessage());
        }
    }

    private final class UsbMediaReceiver extends BroadcastReceiverWrapper {

        @Override
        public void onProcess(final Context context, final Intent intent) {
            // Broadcasts that arrive while the feature is inactive are ignored.
            if (currentFeatureState()) {
                getLogger().debug("@usbReceiver, USB state changed recv'ed {intent={}}", intent);
                onUsbStateChanged(context, intent);
            }
        }
    }
}
