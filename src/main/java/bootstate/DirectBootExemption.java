package bootstate;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether the agent may start in full mode on a device with per-user (file-based) encryption: once
 * the user has unlocked the device, its credential-encrypted storage is there and direct boot
 * mode is not needed.
 */
public final class DirectBootExemption {
    private DirectBootExemption() {
    }

    public static boolean applies(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isUserUnlocked();
    }
}
