/*
 * Guice module that, for S-and-later managed modes of the vendor named in its annotations, binds
 * AppInstallationCheckManager as a singleton to the implementation whose start and stop have no
 * effect.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * Afw120AppInstallationCheckManagerModule
 *
 * Android module that provides android specific {@link AppInstallationCheckManager} implementation.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(value = Vendor2.GOOGLE)
@ModuleId("app-installation-checker")
public final class Afw120AppInstallationCheckManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AppInstallationCheckManager.class).to(Afw120AppInstallationCheckManager.class).in(Singleton.class);
    }
}
