package net.quaritor.mobicontrol.start;

import com.android.internal.widget.LockPatternUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Android keeps the lock screen's owner info in the lock settings service, which Robolectric does not
 * publish (LockPatternUtils then fails with a NullPointerException). This keeps it as that service
 * would, one value a process (robolectric.properties installs it for every test); so is the lock
 * screen's disabled flag.
 */
@Implements(value = LockPatternUtils.class, isInAndroidSdk = false)
public class AndroidLockSettingsShadow {
    private static String ownerInfo = "";
    private static boolean lockScreenDisabled;

    @Implementation
    protected String getOwnerInfo(int userId) {
        return ownerInfo;
    }

    @Implementation
    protected void setOwnerInfo(String info, int userId) {
        ownerInfo = info == null ? "" : info;
    }

    @Implementation
    protected boolean isLockScreenDisabled(int userId) {
        return lockScreenDisabled;
    }

    @Implementation
    protected void setLockScreenDisabled(boolean disable, int userId) {
        lockScreenDisabled = disable;
    }

    @Resetter
    public static void reset() {
        ownerInfo = "";
        lockScreenDisabled = false;
    }
}
