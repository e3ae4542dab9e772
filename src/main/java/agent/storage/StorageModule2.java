/*
 * Guice module limited by its annotations to the listed managed modes, the Zebra EMDK recipe group
 * and Android N or later; it inherits the Zebra MX321 module's configuration and overrides two
 * binding hooks.
 */
package agent.storage;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min=Build.VERSION_CODES.N)
@ModuleId("storage")
public class StorageModule2 extends ZebraMx321StorageModule
{

    @Override
    protected void bindDataPath() {

        // No scope is given, so StoragePathProvider.get is consulted each time the directory
        // string is injected.
        bind(String.class)
                .annotatedWith(StorageDirectory.class)
                .toProvider(StoragePathProvider.class);
    }


    @Override
    protected void bindPersistenceDefaults() {

        // Both are singletons, so the status scan in DefaultPersistenceFeature's constructor runs
        // once per injector.
        bind(PersistenceFeature.class).to(DefaultPersistenceFeature.class).in(Singleton.class);
        bind(PersistentDataManager.class).to(BackupPersistence.class).in(Singleton.class);
    }


}
