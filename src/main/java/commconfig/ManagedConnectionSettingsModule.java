/*
 * Connection-settings module for the AFW_MANAGED_DEVICE and AFW_COPE_MANAGED_DEVICE groups in
 * Vendor2.GOOGLE at API level 26 or later. It uses the same module id as ConnectionSettingsModule
 * but points ConnectionSettings at SyncingConnectionSettings and binds no ServicesStorage.
 */
package commconfig;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.accounts.SyncingConnectionSettings;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import antivirus.services.ServicesStorage;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Manages connection settings for AFW android 8+ devices.
 */
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "connection-settings")
public class ManagedConnectionSettingsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ConnectionSettings.class).to(SyncingConnectionSettings.class).in(Singleton.class);
        // Binding the class itself as a singleton keeps ConnectionSettings and
        // SyncingConnectionSettings injections on one instance.
        bind(SyncingConnectionSettings.class).in(Singleton.class);

        bind(EnrollmentManager.class).in(Singleton.class);
    }
}
