/*
 * Guice module registered under id "discovery" that binds PackageDiscoverer as a singleton, so one
 * instance is shared by all injection points.
 */
package app.discovery2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("discovery")
public class DiscoveryModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageDiscoverer.class).in(Singleton.class);
    }

}
