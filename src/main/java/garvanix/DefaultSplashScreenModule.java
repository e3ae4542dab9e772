/*
 * Binds StartStoppable to KioskRestrictions as one shared instance; SamsungSplashScreenModule
 * replaces this configure().
 */
package garvanix;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import lockdown.StartStoppable;
import lockdown.KioskRestrictions;

public class DefaultSplashScreenModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(StartStoppable.class).to(KioskRestrictions.class).in(Singleton.class);
    }
}
