/*
 * Fixes the binding order for its subclasses: the final configure always binds GpsStatusObserver
 * as a singleton first and only then runs the subclass's bindFeatures.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import location.gps.GpsStatusObserver;

abstract class BaseFeatureModule4 extends AbstractModule {

    @Override
    protected final void configure() {
        bind(GpsStatusObserver.class).in(Singleton.class);

        bindFeatures();
    }

    protected abstract void bindFeatures();
}
