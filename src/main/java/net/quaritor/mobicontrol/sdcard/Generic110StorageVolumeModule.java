/*
 * Guice module that binds StorageVolumeManager to Generic110StorageVolumeManager. Its VersionRange
 * annotation names Android R as the minimum, and its ModuleId, storage-volume, is the same as
 * GenericStorageVolumeModule's.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@VersionRange(min = Build.VERSION_CODES.R)
@ManagedModes
@ModuleId("storage-volume")
public final class Generic110StorageVolumeModule extends AbstractModule {
    @Override
    public void configure() {
        bind(StorageVolumeManager.class).to(Generic110StorageVolumeManager.class);
    }
}
