/*
 * Toggles the device lock screen for the current user through the platform's LockPatternUtils.
 */
package lockdown;

import android.content.Context;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;
import com.google.inject.Inject;

public class LockScreenController implements FeatureStateToggle {
    private final Context context;

    @Inject
    public LockScreenController(Context context) {
        this.context = context;
    }

    @Override
    public boolean isFeatureEnabled() {
        // The stored value is a "disabled" flag, so it is negated: disabled false means the
        // feature is enabled.
        return !new LockPatternUtils(context)
                .isLockScreenDisabled(UserHandle.myUserId());
    }

    @Override
    public void setFeatureEnabled(boolean enabled) {
        // A fresh LockPatternUtils is built on each call; enabled true writes disabled false for
        // myUserId.
        new LockPatternUtils(context)
                .setLockScreenDisabled(!enabled, UserHandle.myUserId());
    }
}
