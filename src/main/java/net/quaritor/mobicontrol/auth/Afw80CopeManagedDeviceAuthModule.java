/*
 * Guice module for COPE managed devices on Android O or later from Google. It keeps the
 * managed-device auth bindings, replaces the storage with the COPE storage and adds the COPE
 * password policy handler.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public final class Afw80CopeManagedDeviceAuthModule extends Afw80ManagedDeviceAuthModule {

    @Override
    protected void bindStorage() {
        // The concrete class is bound as a singleton, so the BasePasswordPolicyStorage alias below
        // resolves to that same single instance.
        bind(AfwCope80ManagedDevicePasswordPolicyStorage.class).in(Singleton.class);
        bind(BasePasswordPolicyStorage.class).to(AfwCope80ManagedDevicePasswordPolicyStorage.class);
    }

    @Override
    protected void configure() {
        // The inherited bindings are made first and the COPE handler bindings are added on top.
        super.configure();
        bind(AfwCope80ManagedDevicePasswordPolicyHandler.class).in(Singleton.class);
        bind(CopeManagedDevicePasswordPolicyHandler.class).to(AfwCope80ManagedDevicePasswordPolicyHandler.class);
    }
}
