/*
 * Guice module that binds MobileDataController to NoopMobileDataController as a singleton and
 * registers no script command.
 */
package mobiledata2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("mobile-settings")
public class StubMobileDataModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MobileDataController.class).to(NoopMobileDataController.class)
                .in(Singleton.class);
    }
}
