/*
 * Guice module that fills the Map<VersionPair, Upgrader> injected into DatabaseUpgrader, one Java
 * upgrade step per version pair. Versions with no binding run only their SQL script during an
 * upgrade.
 */
package app.dbupgrade;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("db-upgrade")
public class DatabaseUpgradeModule extends AbstractModule {
    @Override protected void configure() {
        // MapBinder rejects a second binding for the same key by default, so each VersionPair may
        // appear only once.
        MapBinder<VersionPair, Upgrader> upgradeBinder = MapBinder.newMapBinder(binder(),
                VersionPair.class, Upgrader.class);

        // Keys must differ by exactly one, because DatabaseUpgrader looks up only pairs (i, i+1);
        // a pair such as (6, 8) would never run.
        upgradeBinder.addBinding(VersionPair.of(6, 7)).to(GeofenceUpgrader.class).in(Singleton.class);
        upgradeBinder.addBinding(VersionPair.of(10, 11)).to(SerialUpgradeStep.class)
                .in(Singleton.class);
        upgradeBinder.addBinding(VersionPair.of(15, 16)).to(ChildLicenseSeeder.class)
                .in(Singleton.class);
        upgradeBinder.addBinding(VersionPair.of(20, 21)).to(FakeKeyCleaner.class)
                .in(Singleton.class);
        // Runs after FakeKeyCleaner at 20→21, because the upgrade loop visits versions in
        // ascending order.
        upgradeBinder.addBinding(VersionPair.of(21, 22)).to(CertificateVerifier.class)
                .in(Singleton.class);
        upgradeBinder.addBinding(VersionPair.of(23, 24)).to(LicenseKeyCleaner.class)
                .in(Singleton.class);
        upgradeBinder.addBinding(VersionPair.of(29, 30)).to(FeedbackMigrator.class)
                .in(Singleton.class);
    }
}
