/*
 * Handler for Android 14 and newer that inherits everything from the Android 11 handler and adds a
 * real wipeDevice, which forwards to the DevicePolicyManager call introduced at API level 34.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

/**
 * {@link DevicePolicyManagerHandler} implementation which relies on Android 14 methods.
 *
 * @see Android140DevicePolicyManagerHandlerModule
 */
public final class Android140DevicePolicyManagerHandler extends Android110DevicePolicyManagerHandler {
    @Inject public Android140DevicePolicyManagerHandler(
            @Admin ComponentName admin,
            DevicePolicyManager devicePolicyManager
    ) {
        super(admin, devicePolicyManager);
    }

    /**
     * Replaces the inherited behaviour, which in the root handler only logs "Requires API level
     * 34"; the flags reach the platform unchanged.
     */
    @Override public void wipeDevice(int flag) {
        devicePolicyManager.wipeDevice(flag);
    }
}
