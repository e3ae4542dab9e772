/*
 * Watches the global device provisioned setting and posts AFW_SETUP_WIZARD_COMPLETE on the message
 * bus once the setting reads as provisioned. registerObserver creates a new observer on each call.
 * Each observer posts and then unregisters itself, so changes that arrive while the device is not
 * yet provisioned leave it registered and waiting.
 */
package app.kickoff;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import app.logging.ProvisioningLogMarker;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.util2.ProvisioningSettings;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvisionedObserverRegistrar {
    private final MessageBus eventBus;
    private final Context context;

    private static final Logger log = LoggerFactory.getLogger(ProvisionedObserverRegistrar.class);

    @Inject
    ProvisionedObserverRegistrar(MessageBus eventBus, Context context) {
        this.eventBus = eventBus;
        this.context = context;
    }


    static class ProvisionedSettingObserver extends ContentObserver {

        private final MessageBus eventBus;
        private final Context context;

        ProvisionedSettingObserver(Context context, MessageBus eventBus) {
            // A null handler means onChange is delivered on a binder thread instead of a given
            // looper, so the bus post happens on that thread.
            super(null);
            this.context = context;
            this.eventBus = eventBus;
        }

        boolean isProvisioned() {
            return ProvisioningSettings.isProvisioned(context, false);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            logger().debug(ProvisioningLogMarker.MARKER, "Device Provisioned changed: {} isProvisioned: {}", selfChange, isProvisioned());
            // The setting is read again here rather than reusing the logged value. Changes seen
            // before provisioning are ignored, and the observer stays registered.
            if (isProvisioned()){
                logger().debug(ProvisioningLogMarker.MARKER,"send AFW_SETUP_WIZARD_COMPLETE");
                eventBus.post(Message2.create("net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE"));
                context.getContentResolver().unregisterContentObserver(this);

            }

        }
    }

    public void registerObserver() {
        final Uri deviceProvisionedUri = Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED);
        log.debug(ProvisioningLogMarker.MARKER, "register provisioned observer at url: {}", deviceProvisionedUri);
        ProvisionedSettingObserver provisionedObserver = new ProvisionedSettingObserver(context, eventBus);
        // The observer is registered with notifyForDescendants set to true, so changes under this
        // URI also trigger it.
        context.getContentResolver().registerContentObserver(deviceProvisionedUri, true, provisionedObserver);
    }

    static Logger logger() {
        return log;
    }
}
