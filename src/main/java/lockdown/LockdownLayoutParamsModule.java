/*
 * Guice module for managed modes that binds OverlayLayoutFactory as a singleton, so every
 * injection point shares one instance.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("lockdown-layout-params")
@ManagedModes
public class LockdownLayoutParamsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(OverlayLayoutFactory.class).in(Singleton.class);
    }
}
