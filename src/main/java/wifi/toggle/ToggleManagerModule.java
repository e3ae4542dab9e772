/*
 * Guice module that binds ToggleManager to one prebuilt object, so every injection of
 * ToggleManager receives that same instance.
 */
package wifi.toggle;

import com.google.inject.AbstractModule;

public class ToggleManagerModule extends AbstractModule {

    private final ToggleManager manager;

    public ToggleManagerModule(ToggleManager manager) {
        this.manager = manager;
    }

    @Override
    protected void configure() {
        bind(ToggleManager.class).toInstance(manager);
    }

}
