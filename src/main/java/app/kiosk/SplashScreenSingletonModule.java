/*
 * Guice module that binds StartStoppable to one shared NoOpLockdownListener. It uses the same
 * module id as SplashScreenBindingsModule, which binds StartStoppable to a different class.
 */
package app.kiosk;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import lockdown.NoOpLockdownListener;
import lockdown.StartStoppable;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("splashscreen")
public class SplashScreenSingletonModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(StartStoppable.class).to(NoOpLockdownListener.class).in(Singleton.class);
    }
}
