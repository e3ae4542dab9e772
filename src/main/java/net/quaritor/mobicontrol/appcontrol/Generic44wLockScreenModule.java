/*
 * Binds LockScreen to one shared Generic44wLockScreen under the same "system-lock-screen-checker"
 * id as Generic40LockScreenModule, limited to KITKAT_WATCH and later.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleId("system-lock-screen-checker")
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.KITKAT_WATCH)
public class Generic44wLockScreenModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockScreen.class).to(Generic44wLockScreen.class).in(Singleton.class);
    }
}
