/*
 * Guice module that, from Android 9.0 (P) in managed modes, binds DevicePolicyManagerHandler to
 * Android90DevicePolicyManagerHandler, overriding the Android 8.0 module it extends.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Module to bind {@link Android90DevicePolicyManagerHandler}
 *
 * @see Android90DevicePolicyManagerHandler
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("device-policy-manager")
public class Android90DevicePolicyManagerHandlerModule extends Android80DevicePolicyManagerHandlerModule {
    /**
     * Does not call super.configure(), so the Android 8.0 handler binding is not also made.
     */
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(Android90DevicePolicyManagerHandler.class);
    }
}
