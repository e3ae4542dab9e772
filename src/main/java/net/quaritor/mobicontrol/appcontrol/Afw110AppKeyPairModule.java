/*
 * Guice module that, for the R-and-later device models named in its annotations, registers the
 * grant and revoke key pair script commands and binds AppKeyPairManager to the device-policy
 * implementation.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import commands.GrantKeyPairCommand;
import commands.RevokeKeyPairCommand;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_PROFILE})
@DetectorGroup(value = Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("grant-key-pair")
public class Afw110AppKeyPairModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Each key is the lowercase command name that maps to its command class.
        getScriptCommandBinder().addBinding("grantkeypairtoapp").to(GrantKeyPairCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("revokekeypairfromapp").to(RevokeKeyPairCommand.class).in(Singleton.class);

        // The binding has no scope, so Guice creates a new manager for each injection.
        bind(AppKeyPairManager.class).to(Afw110AppKeyPairManager.class);
    }
}
