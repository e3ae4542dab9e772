/*
 * Guice module base that runs the subclass's own bindings first, then binds LinkPropertiesManager
 * to NetworkAddressProvider for every subclass.
 */
package app.netinfo;

import com.google.inject.AbstractModule;

public abstract class BaseNetworkModule extends AbstractModule {
    @Override
    protected void configure() {
        configureSubclass();
        bind(LinkPropertiesManager.class).to(NetworkAddressProvider.class);
    }

    protected abstract void configureSubclass();
}
