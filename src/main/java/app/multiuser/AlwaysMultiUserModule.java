/*
 * Guice module under the multiuser id that binds MultiUserCheck to UnconditionalMultiUserCheck as
 * a singleton, so every check reports true.
 */
package app.multiuser;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Provide support for Multiple User
 */
@ManagedModes
@ModuleId("multiuser")
public class AlwaysMultiUserModule extends BaseMultiUserModule {
    @Override
    protected void configure() {
        bind(MultiUserCheck.class).to(UnconditionalMultiUserCheck.class).in(Singleton.class);
    }
}
