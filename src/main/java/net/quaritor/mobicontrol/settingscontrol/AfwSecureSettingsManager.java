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
 * Writes global and secure settings through {@link DevicePolicyManager}.
 * <p>
 * You can set to Global, System, Secure settings.
 */
public class AfwSecureSettingsManager extends Generic60SecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwSecureSettingsManager.class);

    /**
     * Private here, so subclasses keep their own references to the same objects.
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
    public AfwSecureSettingsManager(final Context context,
                                    final DevicePolicyManager dpm,
                                    final @Admin ComponentName adminName,
                                    final @Named("write_settings") PermissionChangeListener appOpPermission,
                                    final @Named("write_settings") PermissionHandler writeSettingsPermissionManager,
                                    final MessageBus messageBus) {
        // The device policy manager and admin component are not passed up; the parent writes
        // system settings through Settings.System.
        super(context, appOpPermission, writeSettingsPermissionManager, messageBus);
        this.devicePolicyManager = dpm;
        this.componentName = adminName;
    }

    /**
     * Returns false when the device policy manager rejects the change, which happens when the agent is not Device Owner.
     */
    @Override
    public boolean writeGlobalSetting(final String command, final String value) {
        try {
            devicePolicyManager.setGlobalSetting(componentName, command, value);
            LOGGER.debug("command: {} value: {}", command, value);
            return true;
        } catch (SecurityException e) {
            // Logs only the exception message; the change is dropped, not queued.
            LOGGER.debug("command: {} value: {}, note this only works in Device Owner {}", command, value, e.getMessage());
            return false;
        }
    }

    /**
     * Unlike writeGlobalSetting, a SecurityException from setSecureSetting is not caught and
     * reaches the caller; otherwise this always returns true.
     */
    @Override
    public boolean writeSecureSetting(final String command, final String value) {
        devicePolicyManager.setSecureSetting(componentName, command, value);
        LOGGER.debug("command: {} value: {}", command, value);
        return true;
    }
}
