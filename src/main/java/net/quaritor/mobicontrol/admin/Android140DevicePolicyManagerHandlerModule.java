/*
 * Guice module that, for Android 14 (UPSIDE_DOWN_CAKE) and newer in managed modes, binds
 * DevicePolicyManagerHandler to Android140DevicePolicyManagerHandler under the shared
 * "device-policy-manager" module id.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/** Configures {@link Android140DevicePolicyManagerHandler}. */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@ModuleId("device-policy-manager")
public final class Android140DevicePolicyManagerHandlerModule extends Android110DevicePolicyManagerHandlerModule {
    /**
     * Does not call super.configure(), so the inherited Android 11 handler binding is not made
     * alongside this one.
     */
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(Android140DevicePolicyManagerHandler.class);
    }
}
