/*
 * Guice module that makes three classes singletons and builds a map from each badged menu element
 * to the provider of its badge. Code that injects the BadgeProvider map keyed by BadgedElement
 * gets entries for both the app catalog and the content library.
 */
package net.quaritor.mobicontrol.ui;

import enrollment2.AuthMessageReceiver;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.ui.menu.badges.AppCatalogBadgeProvider;
import net.quaritor.mobicontrol.ui.menu.badges.BadgeFormatter;
import net.quaritor.mobicontrol.ui.menu.badges.BadgeProvider;
import net.quaritor.mobicontrol.ui.menu.badges.BadgedElement;
import net.quaritor.mobicontrol.ui.menu.badges.ContentLibraryBadgeProvider;

import app.catalog.AppCatalogSettings;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("ui-java")
public class UiJavaModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AppCatalogSettings.class).in(Singleton.class);
        bind(AuthMessageReceiver.class).in(Singleton.class);
        bind(BadgeFormatter.class).in(Singleton.class);
        // Guice rejects a second binding for the same key when the injector is created, so each
        // BadgedElement may map to only one provider.
        MapBinder<BadgedElement, BadgeProvider> binder = MapBinder.newMapBinder(binder(), BadgedElement.class, BadgeProvider.class);
        // Singleton scope here means one provider instance per injector serves every map lookup.
        binder.addBinding(BadgedElement.APP_CATALOG).to(AppCatalogBadgeProvider.class).in(Singleton.class);
        binder.addBinding(BadgedElement.CONTENT_LIBRARY).to(ContentLibraryBadgeProvider.class).in(Singleton.class);
    }
}
