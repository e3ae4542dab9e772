/*
 * Binds StorageVolumeManager to Hidden29StorageVolumeManager under the id storage-volume.
 * Generic110StorageVolumeModule declares the same id, and this module has no VersionRange
 * annotation.
 */
package net.quaritor.mobicontrol.sdcard;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("storage-volume")
public final class GenericStorageVolumeModule extends BaseBindingsModule {
    @Override
    public void configure() {
        bind(StorageVolumeManager.class).to(Hidden29StorageVolumeManager.class);
    }
}
