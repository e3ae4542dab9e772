/*
 * Guice module with id storage for managed modes. It keeps the base settings bindings, sets
 * StorageDirectory to the directory that contains the FileLocation file, and binds
 * UpgradeScriptRunner as a singleton.
 */
package agent.storage;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.upgrade.UpgradeScriptRunner;
import app.util2.FileLocation;


@ManagedModes
@ModuleId("storage")
public class StorageModule extends BaseSettingsModule {
    private final FileLocation fileLocation;

    @Inject
    public StorageModule(FileLocation fileLocation) {
        this.fileLocation = fileLocation;
    }

    @Override
    protected void configure() {
        super.configure();
        bind(String.class).annotatedWith(StorageDirectory.class).toInstance(fileLocation.getFile().getParent());
        bind(UpgradeScriptRunner.class).in(Singleton.class);
    }
}
