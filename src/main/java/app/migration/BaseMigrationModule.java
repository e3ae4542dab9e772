/*
 * Default migration bindings for managed-device modes in the Zebra EMDK group from Android N up.
 * configure binds the receiver to ZebraMigrationProcessor, then calls the overridable
 * bindMigrationHandler hook, which binds MigrationWorker to ResourceLock here.
 */
package app.migration;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes(value = {DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("migration")
public class BaseMigrationModule extends BaseBindingsModule {

    /**
     * Binds the migration worker; subclasses may bind another one.
     */
    protected void bindMigrationHandler () {
        bind(MigrationWorker.class).to(ResourceLock.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bind(AbstractMigrationReceiver.class).to(ZebraMigrationProcessor.class).in(Singleton.class);
// Called after the receiver binding so a subclass override, such as the Android Q module, replaces
// only the worker binding.
bindMigrationHandler();



    }
}
