package net.quaritor.mobicontrol.start;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's DevicePolicyManager drops a device owner's settings writes; Android writes them to
 * the system, secure and global settings tables. This makes the Robolectric device write them as
 * Android does (robolectric.properties installs it for every test). It has no wipeDevice (Android
 * 14's wipe) either: that wipe is counted as its wipeData is. Nor the hidden setActiveAdmin that an
 * app holding MANAGE_DEVICE_ADMINS (the platform-signed agent) calls: the admin becomes active as
 * Android makes it.
 */
@Implements(DevicePolicyManager.class)
public class AndroidDevicePolicySettingsShadow extends ShadowDevicePolicyManager {
    @Implementation
    protected void setSystemSetting(ComponentName admin, String setting, String value) {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation
    protected void setSecureSetting(ComponentName admin, String setting, String value) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation
    protected void setGlobalSetting(ComponentName admin, String setting, String value) {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), setting, value);
    }

    @Implementation(minSdk = 34)
    protected void wipeDevice(int flags) {
        wipeData(flags);
    }

    @Implementation
    protected void setActiveAdmin(ComponentName policyReceiver, boolean refreshing) {
        setActiveAdmin(policyReceiver);
    }
}
