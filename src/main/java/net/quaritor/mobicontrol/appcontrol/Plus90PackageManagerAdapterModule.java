/*
 * Guice module for Android P and above that chooses the low-level package adapters. It binds the
 * intent sender factory and serves PackageInstallerAdapter from
 * Plus90ApplicationInstallationManager. PackageUninstallerAdapter is served from
 * HiddenPackageUninstallerAdapter, with both adapters singleton-scoped.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.application.HiddenIntentSenderFactory;
import net.quaritor.mobicontrol.appcontrol.application.IntentSenderFactory;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

/**
 * Binds package manager adapter for Android 9.0 (Pie) and above.
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("package-manager-adapter")
public class Plus90PackageManagerAdapterModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IntentSenderFactory.class).to(HiddenIntentSenderFactory.class);
        // With this binding, PlusApplicationInstallationManager, which delegates to a
        // PackageInstallerAdapter, ends up in the session-based install code.
        bind(PackageInstallerAdapter.class).to(Plus90ApplicationInstallationManager.class).in(Singleton.class);
        bind(PackageUninstallerAdapter.class).to(HiddenPackageUninstallerAdapter.class).in(Singleton.class);
    }
}
