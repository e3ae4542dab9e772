/*
 * A Guice module that makes every ValueLookup injection resolve to DeviceStorageFactory;
 * NativeSettingsStore, for example, gets its preference store this way.
 */
package app.settings;

import com.google.inject.AbstractModule;

import agent.storage.DeviceStorageFactory;

import app.modules.ModuleId;
import app.modules.ManagedModes;
import app.util2.ValueLookup;

@ManagedModes
@ModuleId("storage-provider")
public class StorageProviderModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ValueLookup.class).to(DeviceStorageFactory.class);
    }
}
