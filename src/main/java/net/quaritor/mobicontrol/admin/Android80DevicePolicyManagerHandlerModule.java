/*
 * Guice module that, from Android 8.0 (O) in managed modes, binds DevicePolicyManagerHandler to
 * Android80DevicePolicyManagerHandler, overriding the Android 5.0 module it extends.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Module to bind {@link Android80DevicePolicyManagerHandler}
 *
 * @see Android80DevicePolicyManagerHandler
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("device-policy-manager")
public class Android80DevicePolicyManagerHandlerModule extends Android50DevicePolicyManagerHandlerModule {
    /**
     * Does not call super.configure(), so the Android 5.0 handler binding is not also made.
     */
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(Android80DevicePolicyManagerHandler.class);
    }
}
