/*
 * Same bindings as the older MDM auth module, plus a singleton HiddenPasswordPolicyHelper for
 * PasswordPolicyHelper; the module is marked with a minimum API level of Build.VERSION_CODES.M
 * (23).
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;

/**
 * Guice module for authentication bindings for MDM.
 */
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("auth")
public class Enterprise60MdmAuthModule extends BaseAuthModule {
    @Override
    protected void configure() {
        super.configure();

        bind(BasePasswordPolicyStorage.class).to(MdmPasswordPolicyStorage.class);
        bind(PasswordPolicyManager.class).to(EnterpriseMdmPolicyManager.class).in(Singleton.class);
        bind(PasswordPolicyHelper.class).to(HiddenPasswordPolicyHelper.class).in(Singleton.class);
    }
}
