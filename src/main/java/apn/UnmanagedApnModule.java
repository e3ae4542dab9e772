package apn;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The "apn" module of a device where none of the MDM-specific APN modules applies (written: the
 * kickoff's APN step needs an ApnManager on every device). Registered after those modules, so it
 * is chosen only when none of them matches.
 */
@ManagedModes
@ModuleId("apn")
public class UnmanagedApnModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApnManager.class).to(UnmanagedApnManager.class).in(Singleton.class);
        // what the JavaScript apn namespace checks an APN with before it installs it
        bind(ApnSettingsValidator.class).to(DefaultApnSettingsValidator.class);
    }
}
