/*
 * Sd-card module variant for API level P and above: it binds SdCardManager to a singleton
 * PlusSdCardManager and StorageMountManager to an unscoped HiddenStorageMountManager.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("sd-card")
public final class Plus90SdCardModule extends AbstractModule {
    @Override
    public void configure() {
        bind(SdCardManager.class).to(PlusSdCardManager.class).in(Singleton.class);
        bind(StorageMountManager.class).to(HiddenStorageMountManager.class);
    }
}
