/*
 * Guice module, limited by its version range to Android P and above, that wires installation
 * through PackageInstaller sessions. It binds the intent sender factory and sends
 * ApplicationInstallationManager to Plus90ApplicationInstallationManager. Uninstallation goes to
 * PlusApplicationUninstallationManager, and both managers are singleton-scoped.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.application.HiddenIntentSenderFactory;
import net.quaritor.mobicontrol.appcontrol.application.IntentSenderFactory;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;

/**
 * Binds the Application Installation modules for Android 9.0 (Pie) and above.
 */
@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("app-installation")
public final class Plus90ApplicationInstallationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IntentSenderFactory.class).to(HiddenIntentSenderFactory.class);
        // Singleton scope gives every injection of the interface the same manager instance.
        bind(ApplicationInstallationManager.class).to(Plus90ApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationUninstallationManager.class).to(PlusApplicationUninstallationManager.class).in(Singleton.class);
    }
}
