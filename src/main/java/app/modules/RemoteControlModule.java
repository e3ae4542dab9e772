/*
 * Binds the screen engine to UnsupportedKeyInjector and the display listener registry to
 * NoOpDisplayRegistry, each as a singleton so one instance serves the whole injector.
 */
package app.modules;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.remotecontrol.ScreenEngine;
import app.remotecontrol.UnsupportedKeyInjector;

import net.quaritor.mobicontrol.remotecontrol.DisplayListenerRegistry;
import net.quaritor.mobicontrol.remotecontrol.NoOpDisplayRegistry;

public class RemoteControlModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ScreenEngine.class).to(UnsupportedKeyInjector.class).in(Singleton.class);
        bind(DisplayListenerRegistry.class).to(NoOpDisplayRegistry.class).in(Singleton.class);
    }
}
