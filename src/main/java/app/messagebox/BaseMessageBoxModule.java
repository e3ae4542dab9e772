/*
 * Guice module, registered under the module id message-box-manager, that binds MessageBoxManager
 * to DefaultMessageBoxManager as one shared singleton.
 */
package app.messagebox;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@ModuleId("message-box-manager")
public class BaseMessageBoxModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MessageBoxManager.class).to(DefaultMessageBoxManager.class).in(Singleton.class);
    }
}
