/*
 * Binds the connection settings, enrollment manager and services storage, each as a singleton.
 */
package commconfig;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.accounts.ConnectionSettingsImpl;

import antivirus.services.ServicesStorage;

/**
 * Configures communication connection settings.
 */
@ManagedModes
@ModuleId("connection-settings")
public class ConnectionSettingsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ConnectionSettings.class).to(ConnectionSettingsImpl.class).in(Singleton.class);
        // Binding the implementation as a singleton too makes ConnectionSettingsImpl and
        // ConnectionSettings injections resolve to one shared object.
        bind(ConnectionSettingsImpl.class).in(Singleton.class);

        bind(EnrollmentManager.class).in(Singleton.class);

        bind(ServicesStorage.class).in(Singleton.class);
    }
}
