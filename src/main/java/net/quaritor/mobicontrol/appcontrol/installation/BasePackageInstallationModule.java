/*
 * Base Guice module for package installation. configure first has the subclass bind the installer
 * adapter, then binds PackageCallbackRegistry as a singleton and PackageVerifier to
 * ApkPackageChecker as a singleton. Subclasses only choose the InstallStatusListener
 * implementation.
 */
package net.quaritor.mobicontrol.appcontrol.installation;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import packager.ApkPackageChecker;
import packager.PackageVerifier;
import packager.PackageCallbackRegistry;

/**
 * Module that registers bindings required for package installation.
 */
public abstract class BasePackageInstallationModule extends AbstractModule {
    @Override
    protected void configure() {
        bindPackageInstallerServiceAdapter();
        bind(PackageCallbackRegistry.class).in(Singleton.class);
        bind(PackageVerifier.class).to(ApkPackageChecker.class).in(Singleton.class);
    }

    /**
     * Binds PackageInstallerService
     */
    abstract void bindPackageInstallerServiceAdapter();
}
