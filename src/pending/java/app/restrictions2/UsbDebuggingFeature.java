/*
 * Maps the DisableUSBDebugging preference onto the Secure setting adb_enabled and registers that
 * setting's URI as the observed one. Reading treats any positive value as on, and writing stores 1
 * or 0.
 */
package app.restrictions2;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import app.resources5.ResourceIds;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.PreferenceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsObserverRegistry;

/**
 * USB debugging feature.
 */
public class UsbDebuggingFeature extends PreferenceFeature {
    private static final Logger logger = LoggerFactory.getLogger(UsbDebuggingFeature.class);

    @Inject
    public UsbDebuggingFeature(Context context,
                               SettingsStorage settingsStorage,
                               TimedValueCache toaster,
                               SettingsObserverRegistry observerRegistry) {
        super(context, settingsStorage, "DisableUSBDebugging", toaster, true, observerRegistry);

        setObservedUri(Settings.Secure.getUriFor("adb_enabled"));
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.usbDebuggingToast);
    }

    @Override
    protected boolean isPreferenceActive(Context context) {
        boolean result = false;

        try {
            int value = Settings.Secure.getInt(context.getContentResolver(), "adb_enabled");

            // For example, 1 gives true and 0 gives false; a missing setting is logged and also
            // yields false.
            result = value > 0;
        } catch (Settings.SettingNotFoundException e) {
            logger.error("- err, e=", e);
        }

        return result;
    }

    @Override
    protected void applyPreferenceState(Context context, boolean enabled) {
        // applyPreferenceState(true) writes 1, which isPreferenceActive reads back as true. The
        // log line follows the write, so it is skipped if putInt throws.
        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", enabled ? 1 : 0);

        logger.info("- enabled={}", enabled);
    }
}
