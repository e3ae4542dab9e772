/*
 * Final manager built on the Pie 119 manager, so it inherits that class's double write for global
 * and secure settings. It changes only how a system setting is read as a string: the value comes
 * straight from SettingsAccessor.readSystemSetting. An AppOpsException from that call is logged
 * and an empty string is returned instead of the exception propagating.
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

import common.AppOpsException;

import app.messagebus.MessageBus;

import app.permission.PermissionChangeListener;

import app.permissions.PermissionHandler;

public final class SotiSyveTro127SecureSettingsManager extends SotiSyveTro119PieSecureSettingsManager {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro127SecureSettingsManager.class);

    /**
     * Same accessor instance given to the superclass constructor; used here only for system
     * setting reads.
     */
    private final SettingsAccessor sotiSettingManagerPolicy;

    @Inject
    public SotiSyveTro127SecureSettingsManager(final Context context,
                                                   final DevicePolicyManager devicePolicyManager,
                                                   @Admin final ComponentName componentName,
                                                   @Named("write_settings") final PermissionChangeListener appOpsPermissionListener,
                                                   @Named("write_settings") final PermissionHandler appOpsPermissionManager,
                                                   final MessageBus messageBus, final SettingsAccessor sotiSettingsAccessor) {
        super(context, devicePolicyManager, componentName, appOpsPermissionListener, appOpsPermissionManager, messageBus, sotiSettingsAccessor);
        this.sotiSettingManagerPolicy = sotiSettingsAccessor;
    }

    /**
     * Does not call the parent's read. The accessor result is returned as is, and the empty string
     * appears only on AppOpsException.
     */
    @Override
    public String readSystemSettingString(final String command) {
        try {
            return sotiSettingManagerPolicy.readSystemSetting(command);
        } catch (AppOpsException e) {
            LOGGER.error("unable to read setting with command: {}", command, e);
            return "";
        }
    }

    /**
     * Holds no members; its only instance is the public static Companion field, created once with
     * the private constructor.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
