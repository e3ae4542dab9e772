/*
 * Builds the set of names that must never be blocked and binds it as the Set<String> named "os
 * never block list".
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.HashSet;
import java.util.Set;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-control-os-never-block-list")
public class OsNeverBlockListModule extends AbstractModule {

    @Override
    protected final void configure() {
        final Set<String> osNeverBlockList = new HashSet<>();
        configureOsNeverBlockList(osNeverBlockList);
        bind(new TypeLiteral<Set<String>>() {
        })
                .annotatedWith(Names.named("os never block list"))
                .toInstance(osNeverBlockList);
    }

    protected void configureOsNeverBlockList(final Set<String> result) {

    }
}
