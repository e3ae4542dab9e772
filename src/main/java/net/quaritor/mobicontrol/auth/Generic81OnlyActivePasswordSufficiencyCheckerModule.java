/*
 * Binds the password checker to the flag-aware variant; its version range limits it to a single
 * Android release, API level 27.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@VersionRange(min = Build.VERSION_CODES.O_MR1, max = Build.VERSION_CODES.O_MR1)
@ModuleId("password-checker")
@ManagedModes
public final class Generic81OnlyActivePasswordSufficiencyCheckerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ActivePasswordSufficiencyChecker.class).to(Generic81OnlyActivePasswordSufficiencyChecker.class);
        // Scoping the concrete class as a singleton makes every injection of the interface share
        // one checker instance.
        bind(Generic81OnlyActivePasswordSufficiencyChecker.class).in(Singleton.class);
    }

}
