package app.util2;

import android.content.Context;
import android.provider.Settings;

/**
 * The platform's provisioning state (written from its callers, the provisioning observers and
 * status): whether the device is provisioned ({@code Settings.Global.DEVICE_PROVISIONED}) and
 * whether its setup wizard is done ({@code user_setup_complete}, a secure setting the platform
 * writes; a device without it throws {@link SettingNotFoundException}).
 */
public final class ProvisioningSettings {
    static final String USER_SETUP_COMPLETE = "user_setup_complete";

    private ProvisioningSettings() {
    }

    public static boolean isProvisioned(final Context context, final boolean defaultValue) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED,
                defaultValue ? 1 : 0) != 0;
    }

    public static boolean isSetupComplete(final Context context) throws SettingNotFoundException {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), USER_SETUP_COMPLETE) != 0;
        } catch (Settings.SettingNotFoundException e) {
            throw new SettingNotFoundException(USER_SETUP_COMPLETE, e);
        }
    }

    /** A provisioning setting the device does not have. */
    public static class SettingNotFoundException extends Exception {
        public SettingNotFoundException(final String setting, final Throwable cause) {
            super(setting, cause);
        }
    }
}
