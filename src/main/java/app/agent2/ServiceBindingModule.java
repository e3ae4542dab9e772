/*
 * Binds the call controller, wipe manager and service binder as singletons and adds
 * ServiceBindingImpl to the Guice multibound set of Wipeable objects. configure creates the set
 * binder before calling bindServices, so a subclass overriding that hook adds its entries to the
 * same set.
 */
package app.agent2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.binding.ServiceBinder;
import app.binding.ServiceBindingImpl;

import app.netinfo.Wipeable;
import app.netinfo.WipeManager;

public class ServiceBindingModule extends AbstractModule {

    protected void bindServices(Multibinder<Wipeable> wipeablesSetBinder) {
        bind(ServiceBinder.class).in(Singleton.class);
        wipeablesSetBinder.addBinding().to(ServiceBindingImpl.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(CallController.class).in(Singleton.class);
        bind(WipeManager.class).in(Singleton.class);
        // Guice merges every addBinding on this set into one injectable Set of Wipeable.
        Multibinder<Wipeable> wipeablesSetBinder = Multibinder.newSetBinder(binder(), Wipeable.class);
        bindServices(wipeablesSetBinder);
    }
}
