/*
 * Guice module tagged for managed modes that binds the maximum password policy processor interface
 * to its default implementation as one shared singleton.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("device-maximum-passwords")
public class DefaultMaximumPasswordPolicyModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MaximumPasswordPolicyProcessor.class).to(DefaultMaximumPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
