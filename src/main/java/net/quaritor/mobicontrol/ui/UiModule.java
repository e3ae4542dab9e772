/*
 * Guice module that makes the profile package download listener and the background progress
 * notifier singletons, and binds UiNavigator to UiNavigatorImpl.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.ui.profiles.ProfilePackageBackgroundProgressNotifier;
import net.quaritor.mobicontrol.ui.profiles.ProfilePackageDownloadListener;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("ui")
public class UiModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ProfilePackageDownloadListener.class).in(Singleton.class);
        bind(ProfilePackageBackgroundProgressNotifier.class).in(Singleton.class);
        // This binding has no scope, so each injection creates a new UiNavigatorImpl.
        bind(UiNavigator.class).to(UiNavigatorImpl.class);
    }
}
