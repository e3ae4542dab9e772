/*
 * Guice module that binds MultiUserSupport as a constructor-injected class.
 */
package app.multiuser;

import com.google.inject.AbstractModule;

public class BaseMultiUserModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MultiUserSupport.class);
    }
}
