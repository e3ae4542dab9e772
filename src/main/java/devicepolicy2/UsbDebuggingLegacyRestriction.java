/*
 * Manages the DisableUSBDebugging feature as a three-way RestrictionStatus. It writes the global
 * ADB_ENABLED setting and the no_debugging_features user restriction through DeviceDpmWrapper. The
 * starting state depends on a legacy-detection toggle. isEnabled() reads ADB_ENABLED straight from
 * the system settings, so it reflects the device rather than the stored feature value.
 */
package devicepolicy2;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.EnumFeature;

import app.featurecontrol.RestrictionStatus;
import app.settings.SettingsStorage;
import app.util2.Toggleable;
import device.policy.DeviceDpmWrapper;

public class UsbDebuggingLegacyRestriction extends EnumFeature {
    private static final Logger LOG = LoggerFactory.getLogger(UsbDebuggingLegacyRestriction.class);

    private static final int STATE_DISABLED = 0;
    private static final int STATE_ENABLED = 1;
    private final DeviceDpmWrapper settingsWriter;
    private final Context context;

    @Inject
    protected UsbDebuggingLegacyRestriction(final SettingsStorage settingsStore, final Context context,
                                            final DeviceDpmWrapper settingsWriter,
                                            final Toggleable legacyForceUsbDebuggingDetection) {
        // The initial state is worked out before the base constructor runs, so it can only use the
        // injected toggle.
        super(settingsStore, DeviceFeature.createKey("DisableUSBDebugging"), initialState(legacyForceUsbDebuggingDetection));
        this.settingsWriter = settingsWriter;
        this.context = context;
    }

    private static RestrictionStatus initialState(final Toggleable usbDebuggingLegacyDetection) {
        // With the toggle on, the feature starts as NOT_IMPOSED; with it off, it starts as
        // DISABLED.
        if (usbDebuggingLegacyDetection.isEnabled()) {
            return RestrictionStatus.NOT_IMPOSED;
        }

        return RestrictionStatus.DISABLED;
    }

    @Override
    public boolean isEnabled() {
        // Stays 0 if the setting is missing, so an absent ADB_ENABLED reads as not enabled.
        int state = 0;
        try {
            state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            LOG.warn("error", e);
        }
        return state == STATE_ENABLED;
    }

    @Override
    protected void changeFeatureState(RestrictionStatus enabled) {
        // Only DISABLED, ENABLED and NOT_IMPOSED are handled; any other status changes nothing.
        switch (enabled) {
            case DISABLED:
                setAdbEnabled(STATE_DISABLED);
                // Added only after setAdbEnabled has cleared the restriction and written 0, so the
                // write never runs with the restriction in place.
                settingsWriter.addUserRestriction("no_debugging_features");
                break;

            case ENABLED:
                setAdbEnabled(STATE_ENABLED);
                // Leaves the restriction cleared, as setAdbEnabled left it.
                break;

            case NOT_IMPOSED:
                // Lifts the restriction without writing ADB_ENABLED, so debugging stays in
                // whatever state it was.
                settingsWriter.clearUserRestriction("no_debugging_features");
                break;
        }
    }

    private void setAdbEnabled(int value) {
        // Cleared before every ADB write; for ENABLED this is the final state of the restriction.
        settingsWriter.clearUserRestriction("no_debugging_features");
        settingsWriter.setGlobalSetting(Settings.Global.ADB_ENABLED, String.valueOf(value));
    }
}
