/*
 * Configures the migration feature for managed-device modes in the Zebra EMDK recipe group from
 * Android Q up. It keeps the inherited configure and only overrides the worker hook, so the
 * receiver binding stays the same while MigrationWorker resolves to WakeLockKeeper.
 */
package app.migration;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes(value = {DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId("migration")
public class Android10MigrationModule extends BaseMigrationModule {

    @Override
    protected void bindMigrationHandler () {
        bind(MigrationWorker.class).to(WakeLockKeeper.class).in(Singleton.class);
    }
}
