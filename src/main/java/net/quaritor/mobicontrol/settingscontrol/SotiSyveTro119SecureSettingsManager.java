/*
 * Extends the non-Pie 116 secure settings manager with the same two-step write used by the Pie
 * variant. Each global or secure write first goes through the parent's implementation, then
 * through SettingsAccessor's writeGlobalSetting2 or writeSecureSetting2. Success means the parent
 * returned true and the second call did not throw AppOpsException. The SettingsAccessor is shared
 * with the parent through the constructor.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.name.Named;

import mdm.settings.SettingsAccessor;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import common.AppOpsException;

import app.messagebus.MessageBus;

import app.permission.PermissionChangeListener;

import app.permissions.PermissionHandler;

public class SotiSyveTro119SecureSettingsManager extends SotiSyveTro116SecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro119SecureSettingsManager.class);

    /**
     * The same accessor handed to super, kept here for the direct second write.
     */
    private final SettingsAccessor sotiSettingManagerPolicy;

    @Inject
    public SotiSyveTro119SecureSettingsManager(Context context,
                                                   DevicePolicyManager devicePolicyManager,
                                                   @Admin ComponentName componentName,
                                                   @Named("write_settings") PermissionChangeListener appOpsPermissionListener,
                                                   @Named("write_settings") PermissionHandler appOpsPermissionManager,
                                                   MessageBus messageBus,
                                                   SettingsAccessor sotiSettingsAccessor) {
        super(context, devicePolicyManager, componentName, appOpsPermissionListener, appOpsPermissionManager, messageBus, sotiSettingsAccessor);
        sotiSettingManagerPolicy = sotiSettingsAccessor;
    }

    /**
     * Returns the parent's result only if the accessor write completes. An AppOpsException is
     * logged with its stack trace and gives false even when the parent succeeded. The accessor
     * write is attempted whatever the parent returned.
     */
    @Override
    public boolean writeGlobalSetting(final String command, final String value) {
        boolean isUpdated = super.writeGlobalSetting(command, value);
        try {
            sotiSettingManagerPolicy.writeGlobalSetting2(command, value);
            LOGGER.debug("command: {} value: {}", command, value);
        } catch (final AppOpsException exception) {
            LOGGER.error("command: {} is not updated", command, exception);
            return false;  //If the update fails, return false
        }
        return isUpdated;
    }

    /**
     * Same order as the global write. The parent's write happens first and cannot be undone when
     * the accessor call then throws.
     */
    @Override
    public boolean writeSecureSetting(final String command, final String value) {
        boolean isUpdated = super.writeSecureSetting(command, value);
        try {
            sotiSettingManagerPolicy.writeSecureSetting2(command, value);
            LOGGER.debug("command: {} value: {}", command, value);
        } catch (final AppOpsException exception) {
            LOGGER.error("command: {} is not updated", command, exception);
            return false;  //If the update fails, return false
        }
        return isUpdated;

    }
}
