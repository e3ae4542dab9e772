package device.control;

import android.app.admin.DevicePolicyManager;

import net.quaritor.mobicontrol.start.AndroidDevicePolicySettingsShadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's policy manager counts the wipes but drops their flags (what Android wipes besides
 * the data: the external storage, the factory reset protection data): this one keeps the last
 * wipe's flags, and the reason that Android shows the user.
 */
@Implements(DevicePolicyManager.class)
public class WipeFlagsShadow extends AndroidDevicePolicySettingsShadow {
    volatile int wipeFlags = -1;
    volatile String wipeReason;

    @Implementation
    protected void wipeData(int flags) {
        wipeFlags = flags;
        super.wipeData(flags);
    }

    @Implementation(minSdk = 28)
    protected void wipeData(int flags, CharSequence reason) {
        wipeReason = reason.toString();
        wipeData(flags);
    }
}
