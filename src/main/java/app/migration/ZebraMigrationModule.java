/*
 * Extends the migrate command bindings for the Zebra EMDK and MX321 groups from Android N. It
 * binds MigrationStarter to ApplicationMigrator and registers the certificate-install and
 * "retriggermigration" script commands.
 */
package app.migration;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@RecipeGroup(value = {DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_MX321})
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("migration")
public class ZebraMigrationModule extends MigrateCommandModule {

    @Override
    protected void configure() {
        super.configure();
        bind(MigrationStarter.class).to(ApplicationMigrator.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(CertificateInstallCommand.CERT_INSTALL_COMMAND).to(CertificateInstallCommand.class).in(Singleton.class);
        // No scope is given, so each injection creates a new DeviceOwnerEnroller.
        bind(DeviceOwnerChecker.class).to(DeviceOwnerEnroller.class);
        getScriptCommandBinder().addBinding("retriggermigration").to(RetriggerMigrationCommand.class).in(Singleton.class);

    }
}
