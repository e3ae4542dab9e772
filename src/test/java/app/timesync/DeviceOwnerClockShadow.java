package app.timesync;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import net.quaritor.mobicontrol.start.AndroidDevicePolicySettingsShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's policy manager has no device owner's clock change (Android 9): this one keeps the
 * time the device owner set, as the device's clock would take it; another caller is refused, as
 * Android refuses it.
 */
@Implements(DevicePolicyManager.class)
public class DeviceOwnerClockShadow extends AndroidDevicePolicySettingsShadow {
    volatile long timeSet = -1;

    @Implementation(minSdk = 28)
    protected boolean setTime(ComponentName admin, long millis) {
        if (!admin.getPackageName().equals(getDeviceOwner())) {
            throw new SecurityException(admin + " is not the device owner");
        }
        timeSet = millis;
        return true;
    }
}
