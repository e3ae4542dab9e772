/*
 * Abstract Guice base for persistence setups. On top of the settings bindings, configure adds the
 * fixed /enterprise data path, DefaultPersistenceFeature with a singleton PersistentDataManager,
 * certificate reinstall, and the default reinstaller and package file store. The path and
 * persistence bindings sit in protected methods, so a subclass can override one group and keep the
 * rest.
 */
package agent.storage;

import app.feature.CertificateReinstallFeature;

import com.google.inject.Singleton;

import packager.DefaultReinstaller;
import packager.PackageCallback;
import packager.PackageFileMover;
import packager.PackageFileStore;

import java.io.File;

public abstract class PersistenceModule extends BaseSettingsModule {
    protected void bindDataPath() {
        final File dataDir = new File("/enterprise/usr/mobicontrol/");
        bind(String.class).annotatedWith(StorageDirectory.class).toInstance(dataDir.getPath());
    }

    protected void bindPersistenceDefaults() {
        bind(PersistenceFeature.class).to(DefaultPersistenceFeature.class).in(Singleton.class);
        bind(PersistentDataManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Runs first so DataFileName is bound for PersistentDataManager, which also needs the
        // StorageDirectory bound next.
        super.configure();
        bindDataPath();
        bindPersistenceDefaults();
        bind(CertificateReinstallFeature.class).in(Singleton.class);
        bind(PackageCallback.class).to(DefaultReinstaller.class).in(Singleton.class);
        bind(PackageFileMover.class).to(PackageFileStore.class).in(Singleton.class);
    }
}
