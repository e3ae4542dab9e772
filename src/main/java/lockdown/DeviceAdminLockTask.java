/*
 * Sets device-owner lock task features from the stored lockdown settings, as a lifecycle listener.
 * onStart clears every feature. onStop rebuilds the feature set from the settings store and
 * applies it through DevicePolicyManager for the admin component. Home gates notifications and
 * overview: when home is off and either of them is requested, a warning is posted to the message
 * bus instead of enabling them.
 */
package lockdown;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class DeviceAdminLockTask extends NoOpLifecycleListener {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceAdminLockTask.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final LockdownSettingsStore lockdownStorage;
    private final MessageBus messageBus;

    @Inject
    public DeviceAdminLockTask(@Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager,
                               LockdownSettingsStore lockdownStorage, MessageBus messageBus) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;
    }

    @Override
    public void onStart() {
        LOG.debug("setLockTaskFeatures LOCK_TASK_FEATURE_NONE");
        // LOCK_TASK_FEATURE_NONE turns off every lock task UI feature while started.
        devicePolicyManager.setLockTaskFeatures(adminComponent, DevicePolicyManager.LOCK_TASK_FEATURE_NONE);
    }

    @Override
    public void onStop() {
        LockTaskFeatures lockTaskFeatures = new LockTaskFeatures();
        // Notifications and overview are only set when home is set; the warning text in the else
        // branch states the same rule.
        if (lockdownStorage.isFloatingHomeButtonVisible()) {
            lockTaskFeatures.enableHome();
            if (lockdownStorage.isNativeNotificationsEnabled()) {
                lockTaskFeatures.enableNotifications();
            }
            if (lockdownStorage.isRecentsButtonEnabled()) {
                lockTaskFeatures.enableOverview();
            }
        } else {
            // The warning is posted once, whether one or both of the dependent features were
            // requested.
            if (lockdownStorage.isRecentsButtonEnabled() || lockdownStorage.isNativeNotificationsEnabled()) {
                messageBus.post(DsMessage.create("(Native notification) and (Recent apps button) are disabled because the home button was disabled",
                        LogEventType.FEATURE_NOT_SUPPORTED,
                        LogLevel.WARN));
            }
        }
        // System info, power menu and keyguard do not depend on home and follow their own settings
        // in every case.
        if (lockdownStorage.isSystemInformationEnabled()) {
            lockTaskFeatures.enableSystemInfo();
        }
        if (lockdownStorage.isPowerMenuEnabled()) {
            lockTaskFeatures.enableGlobalActions();
        }
        if (lockdownStorage.isKeyguardEnabled()) {
            lockTaskFeatures.enableKeyguard();
        }
        LOG.debug("setLockTaskFeatures {}", lockTaskFeatures);
        // The logged text and the applied bitmask come from the same LockTaskFeatures instance, so
        // the debug log shows what was actually set.
        devicePolicyManager.setLockTaskFeatures(adminComponent, lockTaskFeatures.getFlags());
    }
}
