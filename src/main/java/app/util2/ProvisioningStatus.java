/*
 * Reads provisioning and setup flags from Android's secure settings, plus one from UserManager.
 * Each flag is an integer setting that readSetting compares with an expected value. The strict
 * variants turn a missing setting into ProvisioningSettingException, while the ...Or variants go
 * through readSettingOr and return the caller's default instead. Several public methods are
 * aliases of the device_provisioned checks, and nothing is cached, so each call reads the setting
 * again.
 */
package app.util2;

import android.content.Context;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads provisioning status of android system
 */
public final class ProvisioningStatus {
    private static final Logger log = LoggerFactory.getLogger(ProvisioningStatus.class);
    private static final String DPC_DOWNLOADED_KEY = "managed_provisioning_dpc_downloaded";

    /**
     * Setting value read as "on"; any other value, such as 0, gives false.
     */
    public static final int SETTING_ENABLED = 1;

    private ProvisioningStatus() {
        // Throws so that an instance cannot be made, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Checked exception that carries the SettingNotFoundException as its cause.
     */
    public static class ProvisioningSettingException extends Exception {
        public ProvisioningSettingException(final Throwable throwable) {
            super(throwable);
        }
    }

    public static boolean isDeviceProvisioned(Context ctx) throws ProvisioningSettingException {
        try {
            return readSetting(ctx, "device_provisioned", SETTING_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            throw new ProvisioningSettingException(e);
        }
    }

    public static boolean isDeviceProvisionedOr(Context ctx, boolean defValue) {
        return readSettingOr(ctx, "device_provisioned", SETTING_ENABLED, defValue);
    }

    public static boolean isConfigured(Context ctx) throws ProvisioningSettingException {
        return isDeviceProvisioned(ctx);
    }

    public static boolean isComplete(Context ctx) throws ProvisioningSettingException {
        return isDeviceProvisioned(ctx);
    }

    public static boolean isComplete(Context ctx, boolean defValue) {
        return isDeviceProvisionedOr(ctx, defValue);
    }

    public static boolean isProvisioned(Context ctx, boolean defValue) {
        return isDeviceProvisionedOr(ctx, defValue);
    }

    /**
     * True when the agent runs in a managed (work) profile; defValue when that can't be read.
     */
    public static boolean isManagedProfile(Context ctx, boolean defValue) {
        try {
            // A RuntimeException from the service lookup or the call, including a
            // NullPointerException if getSystemService returns null, yields defValue.
            return ((android.os.UserManager) ctx.getSystemService(Context.USER_SERVICE)).isManagedProfile();
        } catch (RuntimeException e) {
            log.warn("Could not read the managed profile state", e);
            return defValue;
        }
    }

    public static boolean isDpcDownloadedOr(Context ctx, boolean defValue) {
        return readSettingOr(ctx, DPC_DOWNLOADED_KEY, SETTING_ENABLED, defValue);
    }

    private static boolean readSetting(Context ctx, final String key, final int expValue) throws Settings.SettingNotFoundException {
        // Throws SettingNotFoundException when the key is absent or cannot be read as an int.
        final int value = Settings.Secure.getInt(ctx.getContentResolver(), key);
        log.debug("{} is {}", key, value);
        // Requires an exact match: a stored 1 against an expected 1 gives true, and a stored 2
        // gives false.
        return (value == expValue);
    }

    private static boolean readSettingOr(Context ctx, final String key,
                                         final int expValue,
                                         final boolean defValue) {
        try {
            return readSetting(ctx, key, expValue);
        } catch (Settings.SettingNotFoundException e) {
            log.warn("Could not get value for {}", key, e);
            return defValue;
        }
    }

    public static boolean isUserSetupComplete(Context context, final boolean defValue) {
        return readSettingOr(context, "user_setup_complete", SETTING_ENABLED, defValue);
    }

    public static boolean isTvUserSetupComplete(Context context, final boolean defValue) {
        return readSettingOr(context, "tv_user_setup_complete", SETTING_ENABLED, defValue);
    }

    public static boolean isPersonalizationComplete(Context ctx, final boolean defValue) {
        // Expects 10 here rather than SETTING_ENABLED, so a stored value of 1 reads as false.
        return readSettingOr(ctx, "user_setup_personalization_state", 10, defValue);
    }
}
