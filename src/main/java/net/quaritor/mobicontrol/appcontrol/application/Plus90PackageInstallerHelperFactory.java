/*
 * Injected factory that builds install observers sharing one IntentSenderFactory, and wraps
 * creation of PackageInstaller.SessionParams for a given install mode.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.PackageInstaller;

import com.google.inject.Inject;

public final class Plus90PackageInstallerHelperFactory {
    private final IntentSenderFactory intentSenderFactory;

    @Inject
    public Plus90PackageInstallerHelperFactory(final IntentSenderFactory intentSenderFactory) {
        this.intentSenderFactory = intentSenderFactory;
    }

    public final Plus90PackageInstallObserver createPackageInstallerObserver() {
        return new Plus90PackageInstallObserver(intentSenderFactory);
    }

    public final PackageInstaller.SessionParams createSessionParams(final int mode) {
        // mode is passed straight to the platform constructor, so it must be one of its accepted
        // session modes.
        return new PackageInstaller.SessionParams(mode);
    }
}
