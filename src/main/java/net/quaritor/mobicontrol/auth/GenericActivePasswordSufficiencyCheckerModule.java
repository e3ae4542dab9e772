/*
 * Default password-checker binding: the interface resolves to the plain platform check as one
 * shared instance, under the same module id as the API 27 variant.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("password-checker")
@ManagedModes
public class GenericActivePasswordSufficiencyCheckerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActivePasswordSufficiencyChecker.class).to(GenericActivePasswordSufficiencyChecker.class);
        bind(GenericActivePasswordSufficiencyChecker.class).in(Singleton.class);
    }
}
