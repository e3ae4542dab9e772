/*
 * Enforces the DisableUSBDebugging policy on the admin component through DevicePolicyManager. It
 * writes the global ADB_ENABLED setting and adds or clears DISALLOW_DEBUGGING_FEATURES. It builds
 * on HandlerObserverFeature, which it gives the handler, the USB_STATE broadcast action and the
 * broadcast helper. The base calls updateObserverState with the desired RestrictionStatus.
 * isEnabled() reads ADB_ENABLED from system settings.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverDeviceFeatureHelper;
import net.quaritor.mobicontrol.featurecontrol.EnumFeature;
import net.quaritor.mobicontrol.featurecontrol.HandlerObserverFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.settings.SettingsStorage;
import app.util2.Toggleable;

public class UsbDebuggingRestriction
        extends HandlerObserverFeature {

    /**
     * The starting state used when the legacy-detection toggle is off.
     */
    private static final RestrictionStatus DEFAULT_STATE2 = RestrictionStatus.DISABLED;
    private static final Logger LOG = LoggerFactory.getLogger(UsbDebuggingRestriction.class);

    /**
     * Values written to and compared with the global ADB_ENABLED setting.
     */
    private static final int ADB_ENABLED_VALUE = 1;
    private static final int ADB_DISABLED_VALUE = 0;

    /**
     * The broadcast action handed to the base together with the broadcast helper.
     */
    private final static String usbStateAction = "android.hardware.action.USB_STATE";
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final Context context;

    @Inject
    public UsbDebuggingRestriction(
            final Toggleable usbDebuggingLegacyDetection,
            final Context context,
            final Handler handler,
            final @Admin ComponentName adminComponentName,
            final DevicePolicyManager devicePolicyManager,
            final SettingsStorage settingsStorage,
            BroadcastReceiverDeviceFeatureHelper broadcastReceiverDeviceFeatureHelper) {

        // The initial state comes from initialState; RestrictionStatus.ENABLED and the USB_STATE
        // action are passed to the base unchanged.
        super(handler, settingsStorage, "DisableUSBDebugging", initialState(usbDebuggingLegacyDetection), RestrictionStatus.ENABLED, usbStateAction, broadcastReceiverDeviceFeatureHelper);
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponentName;
        this.context = context;
    }

    private static RestrictionStatus initialState(final Toggleable usbDebuggingLegacyDetection) {
        // With legacy detection on, the feature starts at EnumFeature.DEFAULT_STATE; otherwise it
        // starts at DISABLED.
        if (usbDebuggingLegacyDetection.isEnabled()) {
            return EnumFeature.DEFAULT_STATE;
        }

        return DEFAULT_STATE2;
    }

    @Override
    public boolean isEnabled() throws FeatureControlException {
        // Stays 0 when the setting is absent, so a missing value reports debugging as off instead
        // of throwing.
        int state = 0;
        try {
            state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            LOG.warn("error", e);
        }
        return state == ADB_ENABLED_VALUE;
    }

    @Override
    protected void onObserverStateChanged(boolean enabled) {
    }

    @Override
    protected void updateObserverState(final RestrictionStatus desiredState) {
        LOG.debug("desired state '{}'", desiredState);

        // DISABLED writes 0 and then adds the restriction. ENABLED writes 1 and leaves the
        // restriction cleared. NOT_IMPOSED only clears the restriction and leaves ADB_ENABLED as
        // it is.
        switch (desiredState) {
            case DISABLED:
                setAdbEnabled(ADB_DISABLED_VALUE);
                // Added only after setAdbEnabled has cleared the restriction and written the
                // value, so the setting change happens with the restriction lifted.
                devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_DEBUGGING_FEATURES);
                break;

            case ENABLED:
                setAdbEnabled(ADB_ENABLED_VALUE);
                break;

            case NOT_IMPOSED:
                devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_DEBUGGING_FEATURES);
                break;

            default:
                // Any other status is logged, and neither the setting nor the restriction changes.
                LOG.error("unrecognized policy '{}'", desiredState);
        }
    }

    private void setAdbEnabled(int value) {
        // Runs before the write on both the ENABLED and DISABLED paths.
        devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_DEBUGGING_FEATURES);
        devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.ADB_ENABLED, Integer.toString(value));
    }
}
