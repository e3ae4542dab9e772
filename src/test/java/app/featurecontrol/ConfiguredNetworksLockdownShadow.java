package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's DevicePolicyManager drops the device owner's lockdown of its configured Wi-Fi
 * networks; Android keeps it in the global setting wifi_device_owner_configs_lockdown (1 locked,
 * 0 not). The admin's user restrictions as AdminUserRestrictionsShadow answers them.
 */
@Implements(DevicePolicyManager.class)
public class ConfiguredNetworksLockdownShadow extends AdminUserRestrictionsShadow {
    @Implementation
    protected void setConfiguredNetworksLockdownState(ComponentName admin, boolean lockdown) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "wifi_device_owner_configs_lockdown", lockdown ? 1 : 0);
    }
}
