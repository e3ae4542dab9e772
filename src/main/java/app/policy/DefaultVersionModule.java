/*
 * Guice module binding MxVersionSource to a shared NullVersionProvider, so every version lookup
 * through it returns absent.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("configuration")
public class DefaultVersionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MxVersionSource.class).to(NullVersionProvider.class).in(Singleton.class);
    }

}
