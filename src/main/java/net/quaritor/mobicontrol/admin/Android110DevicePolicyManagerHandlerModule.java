/*
 * Guice module that, for Android 11 (R) and newer on the four listed AFW device models, binds
 * DevicePolicyManagerHandler to Android110DevicePolicyManagerHandler in place of the binding its
 * Android 9 parent module would make.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

/**
 * Module to bind {@link Android110DevicePolicyManagerHandler}
 *
 * @see Android110DevicePolicyManagerHandler
 */
@VersionRange(min = Build.VERSION_CODES.R)
@RecipeGroup({ DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE })
@ModuleId("device-policy-manager")
public class Android110DevicePolicyManagerHandlerModule extends Android90DevicePolicyManagerHandlerModule {
    // Does not call super.configure(), so the parent's handler binding is not made and this is the
    // only handler binding this module adds.
    @Override
    protected void configure() {
        bind(DevicePolicyManagerHandler.class).to(Android110DevicePolicyManagerHandler.class);
    }
}
