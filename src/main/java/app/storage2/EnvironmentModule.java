/*
 * Guice module binding PathProvider to MacroResolver and scoping MacroResolver as a singleton, so
 * all PathProvider injections share one instance.
 */
package app.storage2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.macro.MacroResolver;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("environment")
public class EnvironmentModule 
extends AbstractModule {
    
    @Override
    protected void configure() {
        bind(PathProvider.class).to(MacroResolver.class);
        bind(MacroResolver.class).in(Singleton.class);
    }

}
