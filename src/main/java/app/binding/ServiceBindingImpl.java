package app.binding;

import com.google.inject.Inject;

import app.netinfo.Wipeable;

/**
 * On an agent wipe, releases every service binding the agent holds through ServiceBinder.
 */
public class ServiceBindingImpl implements Wipeable {

    private final ServiceBinder serviceBinder;

    @Inject
    public ServiceBindingImpl(ServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    @Override
    public void wipe() {
        serviceBinder.unbindAll();
    }

    @Override
    public boolean canWipe() {
        return !serviceBinder.hasBindings();
    }
}
