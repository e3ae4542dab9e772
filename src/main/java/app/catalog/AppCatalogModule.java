/*
 * Guice module for the app catalog on the listed managed-profile and managed-device models,
 * version 21 and up, in the Google detector group. On top of the base module's bindings it makes
 * the downloader a singleton and serves AppCatalogParser through AppCatalogLoader. It also
 * registers one RestrictionParser per restriction value type under its JSON type key, and binds
 * the generic fragment provider and the Snap agent components.
 */
package app.catalog;

import com.google.inject.multibindings.MapBinder;

import java.util.List;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragmentProvider;
import net.quaritor.mobicontrol.ui.appcatalog.GenericAppCatalogFragmentProvider;

import app.installinfo.AppConfigSource;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.snap.SnapAppControl;
import app.snap.SnapLockdownManager;
import app.snap.SnapServiceConnection;
import app.snap.SnapStatusNotifier;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = 21)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-catalog")
public class AppCatalogModule extends appcatalog.AppCatalogModule {

    @Override
    protected void configure() {
        // The base configuration runs first; any key bound below must not also be bound there,
        // since Guice rejects a second binding for the same key.
        super.configure();

        bind(AppCatalogParser.class).to(AppCatalogLoader.class).in(Singleton.class);
        bind(AppCatalogDownloader.class).in(Singleton.class);

        // Keys are restriction value type names, so a new restriction kind needs both a parser
        // class and an entry here; adding the same key twice fails MapBinder's duplicate check.
        final MapBinder<String, RestrictionParser> mapBinder = MapBinder.newMapBinder(binder(), String.class, RestrictionParser.class);
        mapBinder.addBinding(BooleanRestriction.BOOLEAN_RESTRICTION_KEY).to(BooleanRestrictionParser.class).in(Singleton.class);
        mapBinder.addBinding("IntegerRestrictionValue").to(IntegerRestrictionParser.class).in(Singleton.class);
        mapBinder.addBinding("MultiselectRestrictionValue").to(MultiselectRestrictionParser.class).in(Singleton.class);
    }

    @Override
    protected void bindFragmentProvider() {
        bind(AppCatalogFragmentProvider.class).to(GenericAppCatalogFragmentProvider.class);
    }

    @Override
    protected void bindAgentComponents() {
        bind(SnapServiceConnection.class).in(Singleton.class);
        bind(SnapStatusNotifier.class).in(Singleton.class);
        bind(SnapLockdownManager.class).in(Singleton.class);
        // SnapAppControl and AppConfigSource both link to the singleton SnapLockdownManager, so
        // all three keys resolve to the same instance.
        bind(SnapAppControl.class).to(SnapLockdownManager.class).in(Singleton.class);
        bind(AppConfigSource.class).to(SnapLockdownManager.class).in(Singleton.class);
    }
}
