/*
 * Guice module that binds a Set<String> named "default whitelisted apps". The set is filled by
 * configureDefaultWhitelistedApps, which adds nothing here, so subclasses supply the package names
 * while configure stays final.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.HashSet;
import java.util.Set;

@ManagedModes
@ModuleId("afw-default-whitelist-applications")
public class AfwDefaultWhiteListApplicationsModule extends AbstractModule {

    @Override
    protected final void configure() {
        // A new HashSet for each configure, so repeated package names collapse to one entry.
        Set<String> set = new HashSet<String>();
        configureDefaultWhitelistedApps(set);
        bind(new TypeLiteral<Set<String>>() {
        }).annotatedWith(Names.named("default whitelisted apps")).toInstance(set);
    }

    /**
     * Override to configure apps to whitelist.
     */
    protected void configureDefaultWhitelistedApps(final Set<String> whititelistPackages) {

    }
}
