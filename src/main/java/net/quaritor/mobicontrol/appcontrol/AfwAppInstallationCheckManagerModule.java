/*
 * Guice module for Google devices in managed modes up to Android R. It binds the installation
 * check manager to its Android-for-Work implementation as one shared instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.ManagedModes;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(max = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-installation-checker")
public final class AfwAppInstallationCheckManagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AppInstallationCheckManager.class).to(AfwAppInstallationCheckManager.class).in(Singleton.class);
    }
}
