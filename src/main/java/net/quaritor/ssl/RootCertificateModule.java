/*
 * Binds RootCertificateStorage and RootCertificateManager as singletons, so code injected from one
 * injector shares one storage view and one manager.
 */
package net.quaritor.ssl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("root-certificate")
public class RootCertificateModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RootCertificateStorage.class).in(Singleton.class);
        bind(RootCertificateManager.class).in(Singleton.class);
    }
}
