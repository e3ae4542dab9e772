/*
 * Writes system settings through the settings accessor, and uses the inherited write only when the
 * accessor throws an AppOpsException. Global and Secure writes are inherited unchanged and go
 * through DevicePolicyManager.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import mdm.settings.SettingsAccessor;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import app.permission.PermissionChangeListener;

import app.permissions.PermissionHandler;

import common.AppOpsException;

/**
 * Secure settings manager that writes system settings through the settings accessor.
 *
 * <p>You can set to Global, System, Secure settings.
 */
public class SotiSyveTro116SecureSettingsManager extends AfwSecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro116SecureSettingsManager.class);

    /**
     * Primary route for system-setting writes.
     */
    private final SettingsAccessor sotiSettingManagerPolicy;

    @Inject
    public SotiSyveTro116SecureSettingsManager(final Context context,
                                         final DevicePolicyManager dpm,
                                         final @Admin ComponentName adminName,
                                         final @Named("write_settings") PermissionChangeListener appOpsListener,
                                         final @Named("write_settings") PermissionHandler writeSettingsPermissionManager,
                                         final MessageBus messageBus,
                                         final SettingsAccessor settingAccessor) {
        super(context, dpm, adminName, appOpsListener, writeSettingsPermissionManager, messageBus);
        this.sotiSettingManagerPolicy = settingAccessor;
    }

    /**
     * Writes the setting through the settings accessor, falling back to the parent class when that fails.
     */
    @Override
    public boolean writeSystemSetting(final String command, final String value) {
        boolean result;
        try {
            // Success here means writeSystemSetting2 returned without an AppOpsException. No
            // result from it is checked, and the inherited path is skipped.
            sotiSettingManagerPolicy.writeSystemSetting2(command, value);

            result = true;
            LOGGER.debug("command: {} value: {}", command, value);
        } catch (AppOpsException e) {
            LOGGER.error("command: {} is not updated", command, e);
            // The fallback is the permission-gated write inherited through
            // AfwSecureSettingsManager, which may queue the pair and return false. A queued pair
            // is later replayed through this override, so the accessor is tried again first.
            result = super.writeSystemSetting(command, value);
        }
        return result;
    }
}
