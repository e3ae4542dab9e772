/*
 * Writes system settings by two routes in turn. The first is the inherited path, which tries
 * DevicePolicyManager.setSystemSetting and falls back to the permission-gated write on a
 * SecurityException. The second is the settings accessor. Global and Secure writes are inherited
 * unchanged.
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
 * Secure settings manager that additionally passes system settings to the settings accessor.
 * You can get/set Global, System, Secure settings.
 */
public class SotiSyveTro116PieSecureSettingsManager extends Afw90SecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro116PieSecureSettingsManager.class);

    /**
     * Settings accessor used for the second write of each system setting.
     */
    private final SettingsAccessor sotiSettingManagerPolicy;

    @Inject
    public SotiSyveTro116PieSecureSettingsManager(final Context context,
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
     * Writes the setting as the parent class does, then also through the settings accessor.
     * Returns false when the settings accessor fails.
     */
    @Override
    public boolean writeSystemSetting(final String command, final String value) {
        // The inherited write always runs first and its result is kept. The accessor is called
        // even if that write returned false.
        boolean result = super.writeSystemSetting(command, value);
        try {
            sotiSettingManagerPolicy.writeSystemSetting2(command, value);

            LOGGER.debug("command: {} value: {}", command, value);
        } catch (AppOpsException e) {
            LOGGER.error("command: {} is not updated", command, e);
            // An AppOpsException forces false even when the inherited write succeeded. An
            // inherited true with an accessor failure gives false, and an inherited false with
            // accessor success stays false. Other exceptions from the accessor propagate.
            result = false;
        }
        return result;
    }
}
