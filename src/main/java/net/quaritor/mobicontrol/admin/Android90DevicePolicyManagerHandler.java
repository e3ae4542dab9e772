/*
 * Handler for Android 9.0 and newer whose only change from the Android 8.0 handler is a wipeData
 * that can pass a reason string to the platform.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.util2.StringUtils;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on Android 9.0 methods.
 *
 * @see Android90DevicePolicyManagerHandlerModule
 */
public class Android90DevicePolicyManagerHandler extends Android80DevicePolicyManagerHandler {
    @Inject public Android90DevicePolicyManagerHandler(
            @Admin final ComponentName admin,
            final DevicePolicyManager devicePolicyManager
    ) {
        super(admin, devicePolicyManager);
    }

    /**
     * The two-argument platform wipeData is used only when StringUtils.isNotEmpty accepts the
     * reason; otherwise the reason is dropped and the one-argument form runs with the same flags.
     */
    @Override
    public void wipeData(final int flags, final CharSequence reason) {
        if (StringUtils.isNotEmpty(reason)) {
            devicePolicyManager.wipeData(flags, reason);
        } else {
            devicePolicyManager.wipeData(flags);
        }
    }
}
