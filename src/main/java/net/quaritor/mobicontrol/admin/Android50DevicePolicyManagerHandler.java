package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on Android 5.0 methods: user
 * restrictions.
 *
 * @see Android50DevicePolicyManagerHandlerModule
 */
public class Android50DevicePolicyManagerHandler extends AndroidDevicePolicyManagerHandler {

    private final ComponentName admin;

    @Inject public Android50DevicePolicyManagerHandler(
            @Admin final ComponentName admin,
            final DevicePolicyManager devicePolicyManager
    ) {
        super(admin, devicePolicyManager);
        this.admin = admin;
    }

    @Override
    public void clearUserRestriction(final String restriction) {
        devicePolicyManager.clearUserRestriction(admin, restriction);
    }
}
