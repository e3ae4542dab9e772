/*
 * Blocks access to removable SD card storage as a boolean feature. setFeatureState keeps the flag
 * in featureEnabled, which currentFeatureState returns. While active it registers MediaReceiver
 * for file-scheme media-mounted intents, and otherwise it unregisters. It then checks that
 * removable mounts exist when enabling, logs the change, and unmounts or remounts all storage
 * through the SD card manager. While active, MediaReceiver unmounts each removable volume that
 * gets mounted, passes it to addMountPoint and posts the toast message.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources5.ResourceIds;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;

public class Enterprise40DisableSdCardAccessFeature extends SettingsBooleanFeature {

    private static final Logger log = LoggerFactory.getLogger(Enterprise40DisableSdCardAccessFeature.class);
    private static final String FILE_SCHEME = "file";

    private final BroadcastReceiver mediaReceiver;
    private final SdCardManager sdCardManager;
    private final TimedValueCache notifier;
    private final BroadcastReceiverRegistrar receiverRegistrar;

    private boolean featureEnabled;
    private final Context context;

    @Inject
    public Enterprise40DisableSdCardAccessFeature(
            final Context context,
            final SdCardManager sdCardManager,
            final SettingsStorage settingsStorage,
            final TimedValueCache notifier,
            final BroadcastReceiverRegistrar receiverRegistrar) {
        super(settingsStorage, DeviceFeature.createKey("DisableSDCard"));
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.notifier = notifier;
        this.mediaReceiver = new MediaReceiver();
        this.receiverRegistrar = receiverRegistrar;
    }

    @Override
    public String getToastMessage() {
        return context.getString(ResourceIds.DISABLE_SDCARD);
    }

    /**
     * Attaches the filters to the single mediaReceiver instance created in the constructor.
     */
    protected void registerMediaFilters(final IntentFilter... filters) {
        receiverRegistrar.registerFilters(mediaReceiver, filters);
    }

    @Override
    public void rollback() throws FeatureControlException {
        unregisterContextReceiver();
        super.rollback();
    }

    @Override
    protected void setFeatureState(final boolean newValue) throws FeatureControlException {
        // Set first so the currentFeatureState() calls below see newValue.
        this.featureEnabled = newValue;
        if (currentFeatureState()) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addDataScheme(FILE_SCHEME);

            registerMediaFilters(filter);
        } else {
            unregisterContextReceiver();
        }
        // Enabling on a device with no removable mounts throws; disabling skips the check.
        checkRemovableMounts(newValue);
        // The logged flag is the inverse of newValue.
        LogRegistry.register(new LogEntry("DisableSDCard", !newValue));

        // The argument is the inverse of the state: active gives unmountAll, inactive gives
        // mountAll.
        setMountsEnabled(!currentFeatureState());
    }

    /**
     * @throws FeatureControlException, passing not caught @{@link SdCardException} wrapped within
     */
    private void checkRemovableMounts(final boolean enable) throws FeatureControlException {
        try {
            // Because of short-circuiting, hasRemovalMounts is only queried when enabling; any
            // SdCardException it throws is rethrown wrapped, with its cause kept.
            if (enable && !sdCardManager.hasRemovalMounts()) {
                log.debug("hasRemovalMounts = false");
                throw new FeatureControlException("DisableSDCard failed. No removable mounts found.");
            }
        } catch (final SdCardException e) {
            log.error("SdCardException", e);
            throw new FeatureControlException("DisableSDCard failed with exception.", e);
        }

    }

    private void setMountsEnabled(final boolean enable) throws FeatureControlException {
        try {
            if (enable) {
                sdCardManager.mountAll();
            } else {
                sdCardManager.unmountAll();
            }
        } catch (final SdCardException e) {
            log.error("failed operation {enable={}}, err=", enable, e);
            // A failed unmount is rethrown so setFeatureState fails; a failed mount is only
            // logged.
            if (!enable) {
                throw new FeatureControlException(e);
            }
        }
    }

    protected void unregisterContextReceiver() {
        receiverRegistrar.unregister();
    }

    @Override
    public Boolean currentFeatureState() {
        return featureEnabled;
    }

    private final class MediaReceiver extends BroadcastReceiverWrapper {

        @Override
        public void onProcess(final Context context, final Intent intent) {
            // The scheme check ensures the intent's data is a file URI before its path is turned
            // into a File.
            if (currentFeatureState() && FILE_SCHEME.equals(intent.getScheme())) {
                final File mount = new File(intent.getData().getPath());

                try {
                    // Non-removable mounts are left alone.
                    if (sdCardManager.isMountRemovable(mount)) {
                        log.debug("Policy conflict detected, unmounting {}", mount.toString());
                        sdCardManager.unmount(mount, true);
                        sdCardManager.addMountPoint(mount);
                        // The notifier receives the toast text after each forced unmount.
                        notifier.updateValue(getToastMessage());
                    }
                } catch (final SdCardException e) {
                    // Failures are only logged, so the broadcast is otherwise dropped.
                    log.error("Failed unmounting external storage, err=", e);
                }
            }
        }
    }
}
