package firebase;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Guice module for the firebase-messaging module id; it binds FirebaseInitializer as a singleton,
 * so one instance receives the startup message.
 */
@ManagedModes
@ModuleId("firebase-messaging")
public class FirebaseModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FirebaseInitializer.class).in(Singleton.class);
    }
}
