/*
 * Guice module that, from Android 5.0 (LOLLIPOP) in managed modes, binds
 * DevicePolicyManagerHandler to Android50DevicePolicyManagerHandler; each newer module in the
 * chain extends this one and rebinds the same key.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Module to bind {@link Android50DevicePolicyManagerHandler}
 *
 * @see Android50DevicePolicyManagerHandler
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("device-policy-manager")
public class Android50DevicePolicyManagerHandlerModule extends DevicePolicyManagerHandlerModule {
    /**
     * Does not call super.configure(), so only this module's handler binding for the key is made.
     */
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(Android50DevicePolicyManagerHandler.class);
    }
}
