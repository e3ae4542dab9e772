/*
 * Guice module picked for the listed Motorola models and vendor under module id storage. It keeps
 * the base settings bindings and adds Motorola persistence wiring: data under a fixed /enterprise
 * directory, PersistenceFeature resolved to PersistentInstanceManager, and package callbacks and
 * file moves handled by the reinstall task and the directory installer, all as singletons.
 */
package agent.storage;

import com.google.inject.Singleton;

import packager.DirectoryPackageInstaller;
import packager.PackageCallback;
import packager.PackageFileMover;
import packager.ReinstallTask;

import java.io.File;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.feature.OnEnabledReceiver;

import app.database.DatabaseStorage;

@RecipeGroup({
        DeviceModel2.MOTOROLA_MX10,
        DeviceModel2.MOTOROLA_MX11,
        DeviceModel2.MOTOROLA_MX12,
        DeviceModel2.MOTOROLA_MX134,
        DeviceModel2.MOTOROLA_MX321
})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("storage")
public class MotorolaStorageModule extends BaseSettingsModule {
    @Override
    protected void configure() {
        // Must run first so DataFileName, which PersistentInstanceManager injects alongside
        // StorageDirectory, is already bound.
        super.configure();
        final File dataDir = new File("/enterprise/usr/mobicontrol/");
        // File drops the trailing slash, so StorageDirectory becomes /enterprise/usr/mobicontrol.
        // PersistentInstanceManager tests that it starts with /enterprise to set its inEnterprise
        // flag.
        bind(String.class).annotatedWith(StorageDirectory.class).toInstance(dataDir.getPath());
        bind(PersistenceFeature.class).to(PersistentInstanceManager.class).in(Singleton.class);
        bind(DatabaseStorage.class).in(Singleton.class);
        bind(PackageCallback.class).to(ReinstallTask.class).in(Singleton.class);
        bind(PackageFileMover.class).to(DirectoryPackageInstaller.class).in(Singleton.class);
        bind(OnEnabledReceiver.class).in(Singleton.class);
    }
}
