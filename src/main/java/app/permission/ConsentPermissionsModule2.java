/*
 * Binds the Guice named string set "consent_requiring_permissions" to a single empty LinkedHashSet
 * instance, so every injection point shares that same set, kept in insertion order.
 */
package app.permission;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.util.LinkedHashSet;
import java.util.Set;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("consent-requiring-permissions")
public final class ConsentPermissionsModule2 extends AbstractModule {
    @Override
    protected void configure() {
        Set<String> mutableSet = new LinkedHashSet<>();
        bind(new ConsentPermissionsTypeLiteral()).annotatedWith(Names.named("consent_requiring_permissions")).toInstance(mutableSet);
    }
}
