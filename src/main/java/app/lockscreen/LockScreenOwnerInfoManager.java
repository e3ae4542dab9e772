package app.lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the owner info that the lock screen shows (the text lockscreen.LockPatternOwnerInfoProvider
 * reads back). A device owner sets it through the device policy; otherwise it goes to the lock
 * settings of the calling user, which needs the platform's permission. An empty text clears it.
 */
public class LockScreenOwnerInfoManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LockScreenOwnerInfoManager.class);

    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public LockScreenOwnerInfoManager(final Context context, final DevicePolicyManager devicePolicyManager,
                                      @Admin final ComponentName admin) {
        this.context = context;
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    public void setOwnerInfo(final String ownerInfo) {
        final String info = ownerInfo == null ? "" : ownerInfo;
        if (devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
            devicePolicyManager.setDeviceOwnerLockScreenInfo(admin, info.isEmpty() ? null : info);
            return;
        }
        try {
            final LockPatternUtils lockSettings = new LockPatternUtils(context);
            lockSettings.setOwnerInfo(info, UserHandle.myUserId());
            lockSettings.setOwnerInfoEnabled(!info.isEmpty(), UserHandle.myUserId());
        } catch (RuntimeException e) {
            LOGGER.warn("The lock screen owner info could not be set", e);
        }
    }
}
