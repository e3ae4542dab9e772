package net.quaritor.mobicontrol.settingscontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import app.permission.PermissionChangeListener;

import app.permissions.PermissionHandler;

/**
 * Writes system settings through {@link DevicePolicyManager}, falling back to the parent implementation.
 * <p>
 * You can set to Global, System, Secure settings.
 */
public class Afw90SecureSettingsManager extends AfwSecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw90SecureSettingsManager.class);

    /**
     * Kept here because the parent's copies are private; the same instances are also passed to
     * super.
     */
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName componentName;

    /**
     * Creates the settings manager.
     *
     * @param context         the context
     * @param dpm             the dpm
     * @param adminName       the admin name
     * @param appOpPermission {@link PermissionChangeListener} for handling {@link android.Manifest.permission#WRITE_SETTINGS}
     * @param writeSettingsPermissionManager permission manager
     * @param messageBus bus
     */
    @Inject
    public Afw90SecureSettingsManager(final Context context,
                                      final DevicePolicyManager dpm,
                                      final @Admin ComponentName adminName,
                                      final @Named("write_settings") PermissionChangeListener appOpPermission,
                                      final @Named("write_settings") PermissionHandler writeSettingsPermissionManager,
                                      final MessageBus messageBus) {
        super(context, dpm, adminName, appOpPermission, writeSettingsPermissionManager, messageBus);
        this.devicePolicyManager = dpm;
        this.componentName = adminName;
    }

    /**
     * Tries the device policy manager first. A SecurityException falls back to the inherited
     * Generic60SecureSettingsManager path, which writes via Settings.System only when
     * WRITE_SETTINGS is granted and otherwise queues the write. Queued writes replay through this
     * override, so the device policy manager is tried first again.
     */
    @Override
    public boolean writeSystemSetting(final String command, final String value) {
        try {
            devicePolicyManager.setSystemSetting(componentName, command, value);
            LOGGER.debug("command: {} value: {}", command, value);
            return true;
        } catch (SecurityException e) {
            // Logged as an error, yet the returned value comes from the fallback.
            LOGGER.error("command: {} is not updated", command, e);
            return super.writeSystemSetting(command, value);
        }
    }
}
