/*
 * Binds LockScreen to one shared Generic40LockScreen under the "system-lock-screen-checker" id,
 * without any version range.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("system-lock-screen-checker")
@ManagedModes
public class Generic40LockScreenModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockScreen.class).to(Generic40LockScreen.class).in(Singleton.class);
    }
}
